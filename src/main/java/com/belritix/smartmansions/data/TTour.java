/*
 * Represents one tour: the constructor takes its settings from a catalogue JSON object, and
 * loadData fills the room and cross point lists from an SQL script in the assets. The script is
 * run into a fresh in-memory SQLite database, rooms are read in the table's default order with
 * each room querying its own substops, and cross points are read last. The database lives only for
 * one loadData call, and a successful call swaps in new lists rather than appending to the old
 * ones.
 */
package com.belritix.smartmansions.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.smartmansions.database.MansionsDataProviderTable.CrossPointsData;
import com.belritix.smartmansions.database.MansionsDataProviderTable.MansionRoomData;
import com.belritix.smartmansions.database.MansionsDataProviderTable.MansionSubstopData;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A tour of a mansion. Its rooms, substops and cross points come from <contentPath>/tour.sql,
 * which is loaded into an SQLite database and read with the MansionsDataProviderTable columns.
 */
public class TTour {
    public static final String TAG = "TTour";
    private static final String TOUR_DATA_FILE = "tour.sql";

    private final String mName;
    private final String mMainTourName;
    private final String mContentPath;
    private final String mKmlFilePath;
    private final String mWayPointsFilePath;
    private final boolean mGoogleMapEnabled;
    private ArrayList<TMansionRoom> mRoomList = new ArrayList<>();
    private ArrayList<TCrossPoint> mCrossPointList = new ArrayList<>();

    /**
     * optString never throws: missing keys give empty strings and googleMap gives false, and
     * mainTourName falls back to the tour's own name.
     */
    public TTour(JSONObject tour) {
        mName = tour.optString("name");
        mMainTourName = tour.optString("mainTourName", mName);
        mContentPath = tour.optString("contentPath");
        mKmlFilePath = tour.optString("kmlFilePath");
        mWayPointsFilePath = tour.optString("wayPointsFilePath");
        mGoogleMapEnabled = tour.optBoolean("googleMap");
    }

    // (re)reads the tour's rooms, substops and cross points
    public void loadData(Context context) {
        // A null path creates an in-memory database, so every load starts empty and the script's
        // CREATE statements cannot collide with an earlier run.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            String script = new AssetManagerUtil(context).readText(mContentPath + "/" + TOUR_DATA_FILE);
            StringBuilder statement = new StringBuilder();
            // Collects lines until one ends in a semicolon, because execSQL runs a single
            // statement; a CREATE TABLE spread over five lines runs once its closing line ending
            // in ";" arrives. Text after the last semicolon is never run.
            for (String line : script.split("\n")) {
                statement.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
            // The lists are replaced only after the whole script has run, so a missing file leaves
            // the previous rooms and cross points in place.
            mRoomList = readRooms(db);
            mCrossPointList = readCrossPoints(db);
        } catch (IOException e) {
            FileLog.e(TAG, "No tour data for " + mName + " in " + mContentPath, e);
        } finally {
            // Closing discards the in-memory database; the objects built from it keep the strings
            // the cursor returned.
            db.close();
        }
    }

    private ArrayList<TMansionRoom> readRooms(SQLiteDatabase db) {
        ArrayList<TMansionRoom> rooms = new ArrayList<>();
        // Rooms come back in the table's default sort order, which becomes the order of the room
        // list and so the meaning of the room positions that TourListFragment returns.
        try (Cursor c = db.query(MansionRoomData.DATABASE_TABLE, null, null, null, null, null, MansionRoomData.DEFAULT_SORT_ORDER)) {
            while (c.moveToNext()) {
                String roomNumber = text(c, MansionRoomData.ROOM_NUMBER);
                // Substops are queried while this cursor is still open, one query per room.
                TMansionRoom room = new TMansionRoom(roomNumber, text(c, MansionRoomData.ROOM_FLOOR_NUMBER),
                        text(c, MansionRoomData.ROOM_FLOOR_NAME), readSubstops(db, roomNumber),
                        text(c, MansionRoomData.ROOM_AUDIO_PATH), text(c, MansionRoomData.ROOM_IMAGE_PATH),
                        text(c, MansionRoomData.ROOM_MAP_PATH), text(c, MansionRoomData.ROOM_TRANSCRIPT),
                        text(c, MansionRoomData.ROOM_DISPLAY_NAME), text(c, MansionRoomData.ROOM_SUBSTOP_TEXT),
                        text(c, MansionRoomData.ROOM_LATTITUDE), text(c, MansionRoomData.ROOM_LONGITUDE),
                        text(c, MansionRoomData.ROOM_IS_AUTO_AUDIO), text(c, MansionRoomData.ROOM_MARKER_IMAGE_PATH),
                        text(c, MansionRoomData.ROOM_MARKER_RADIUS));
                room.setRoomStopAvailableText(text(c, MansionRoomData.ROOM_STOP_AVAILABLE));
                room.setMultiPlay(text(c, MansionRoomData.ROOM_MULTIPLAY_AVAILABLE));
                // The set value is the only column read as a number; the others stay strings.
                room.setSetValue(c.getInt(c.getColumnIndexOrThrow(MansionRoomData.ROOM_SET_VALUE_TEXT)));
                rooms.add(room);
            }
        }
        return rooms;
    }

    // a room's substops are the Substops rows whose mainstop is its room number
    private ArrayList<TMansionSubstop> readSubstops(SQLiteDatabase db, String roomNumber) {
        ArrayList<TMansionSubstop> substops = new ArrayList<>();
        // Matching is by text, so a substop's mainstop value must equal the room number string
        // exactly; rows keep the substop table's default order.
        try (Cursor c = db.query(MansionSubstopData.DATABASE_TABLE, null, MansionSubstopData.SUBSTOP_ROOM_STOP_NUMBER + " = ?",
                new String[]{roomNumber}, null, null, MansionSubstopData.DEFAULT_SORT_ORDER)) {
            while (c.moveToNext()) {
                substops.add(new TMansionSubstop(text(c, MansionSubstopData.SUBSTOP_DISPLAY_NAME),
                        text(c, MansionSubstopData.SUBSTOP_AUDIO_PATH), text(c, MansionSubstopData.SUBSTOP_IMAGE_PATH),
                        text(c, MansionSubstopData.SUBSTOP_TRANSCRIPT)));
            }
        }
        return substops;
    }

    private ArrayList<TCrossPoint> readCrossPoints(SQLiteDatabase db) {
        ArrayList<TCrossPoint> crossPoints = new ArrayList<>();
        try (Cursor c = db.query(CrossPointsData.DATABASE_TABLE, null, null, null, null, null, CrossPointsData.DEFAULT_SORT_ORDER)) {
            while (c.moveToNext()) {
                crossPoints.add(new TCrossPoint(text(c, CrossPointsData.CROSS_POINTS_LAT), text(c, CrossPointsData.CROSS_POINTS_LONG),
                        text(c, CrossPointsData.CROSS_POINTS_TO_SET), text(c, CrossPointsData.CROSS_POINTS_RADIUS)));
            }
        }
        return crossPoints;
    }

    /**
     * getColumnIndexOrThrow makes a missing column fail with IllegalArgumentException instead of
     * reading index -1.
     */
    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    public String getName() {
        return mName;
    }

    public String getMainTourName() {
        return mMainTourName;
    }

    public ArrayList<TMansionRoom> getRoomList() {
        return mRoomList;
    }

    public ArrayList<TCrossPoint> getCrossPointList() {
        return mCrossPointList;
    }

    public String getContentPath() {
        return mContentPath;
    }

    public String getKmlFilePath() {
        return mKmlFilePath;
    }

    public String getWayPointsFilePath() {
        return mWayPointsFilePath;
    }

    public boolean isGoogleMapEnabled() {
        return mGoogleMapEnabled;
    }
}
