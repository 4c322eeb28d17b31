package com.actiontour.android.ui.navigation.model;

import android.content.Context;

import com.akexorcist.googledirection.model.Polyline;
import com.akexorcist.googledirection.model.Step;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.utils.FileLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Turn by turn waypoints: the tour's route steps (Directions API json) are kept in directions.json
 * in the app's files, where the map screen reads them back as steps.
 */
public class WayPointManagerImpl {
    public static final String TAG = "WayPointManager";
    public static final String DIRECTIONS_FILE = "directions.json";
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final Context mContext;

    public WayPointManagerImpl(Context context) {
        mContext = context;
    }

    // reads the tour's waypoints file and saves its steps to directions.json
    public void initializeWayPointsDatabase(String wayPointsFile, ArrayList<TMansionRoom> rooms) {
        FileLog.d(TAG, "initializeWayPointsDatabase from " + wayPointsFile + " for " + (rooms != null ? rooms.size() : 0) + " rooms");
        try (InputStream in = open(wayPointsFile); OutputStream out = mContext.openFileOutput(DIRECTIONS_FILE, Context.MODE_PRIVATE)) {
            JSONArray steps = new JSONArray(readText(in));
            out.write(steps.toString().getBytes(StandardCharsets.UTF_8));
            FileLog.d(TAG, "saved " + steps.length() + " steps to " + DIRECTIONS_FILE);
        } catch (IOException | JSONException e) {
            FileLog.e(TAG, "could not save waypoints of " + wayPointsFile, e);
        }
    }

    // the steps saved by initializeWayPointsDatabase, empty when there are none
    public static List<Step> loadSteps(Context context) {
        List<Step> steps = new ArrayList<>();
        if (!new File(context.getFilesDir(), DIRECTIONS_FILE).exists()) {
            FileLog.d(TAG, "no " + DIRECTIONS_FILE);
            return steps;
        }
        try (InputStream in = context.openFileInput(DIRECTIONS_FILE)) {
            JSONArray array = new JSONArray(readText(in));
            for (int i = 0; i < array.length(); i++) {
                JSONObject step = array.getJSONObject(i);
                steps.add(new Step(step.optString("html_instructions"),
                        new Polyline(step.getJSONObject("polyline").getString("points"))));
            }
        } catch (IOException | JSONException e) {
            FileLog.e(TAG, "could not read " + DIRECTIONS_FILE, e);
        }
        return steps;
    }

    // an asset path, a file:///android_asset/ uri or a file
    private InputStream open(String path) throws IOException {
        if (path.startsWith(ASSET_PREFIX)) {
            return mContext.getAssets().open(path.substring(ASSET_PREFIX.length()));
        }
        if (new File(path).exists()) {
            return new FileInputStream(path);
        }
        return mContext.getAssets().open(path);
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toString("UTF-8");
    }
}
