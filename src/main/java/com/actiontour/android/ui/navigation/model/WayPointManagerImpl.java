/*
 * Copies a JSON array of route steps, read through AssetManagerUtil, into the private file
 * directions.json. Later it parses that file into Step objects holding instruction text and an
 * encoded polyline. initializeWayPointsDatabase must run first; until the file exists, loadSteps
 * returns an empty list. Both methods log IO and JSON errors and continue instead of throwing.
 */
package com.actiontour.android.ui.navigation.model;

import android.content.Context;

import com.akexorcist.googledirection.model.Polyline;
import com.akexorcist.googledirection.model.Step;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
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

    private final Context mContext;

    public WayPointManagerImpl(Context context) {
        mContext = context;
    }

    // reads the tour's waypoints file and saves its steps to directions.json
    public void initializeWayPointsDatabase(String wayPointsFile, ArrayList<TMansionRoom> rooms) {
        FileLog.d(TAG, "initializeWayPointsDatabase from " + wayPointsFile + " for " + (rooms != null ? rooms.size() : 0) + " rooms");
        // The output is opened, and MODE_PRIVATE truncates it, before the input is parsed. A read
        // or parse failure therefore leaves directions.json empty instead of holding the previous
        // tour's steps.
        try (OutputStream out = mContext.openFileOutput(DIRECTIONS_FILE, Context.MODE_PRIVATE)) {
            JSONArray steps = new JSONArray(new AssetManagerUtil(mContext).readText(wayPointsFile));
            // Writing the re-serialized array means only text that parsed as a JSON array reaches
            // the file.
            out.write(steps.toString().getBytes(StandardCharsets.UTF_8));
            FileLog.d(TAG, "saved " + steps.length() + " steps to " + DIRECTIONS_FILE);
        } catch (IOException | JSONException e) {
            FileLog.e(TAG, "could not save waypoints of " + wayPointsFile, e);
        }
    }

    // the steps saved by initializeWayPointsDatabase, empty when there are none
    public static List<Step> loadSteps(Context context) {
        List<Step> steps = new ArrayList<>();
        File directions = new File(context.getFilesDir(), DIRECTIONS_FILE);
        if (!directions.exists()) {
            FileLog.d(TAG, "no " + DIRECTIONS_FILE);
            return steps;
        }
        try {
            JSONArray array = new JSONArray(new AssetManagerUtil(context).readText(directions.getPath()));
            // A step without a polyline object or points string throws JSONException and ends the
            // loop, but steps parsed before it are still returned.
            for (int i = 0; i < array.length(); i++) {
                JSONObject step = array.getJSONObject(i);
                // A missing html_instructions field becomes an empty string instead of an error.
                steps.add(new Step(step.optString("html_instructions"),
                        new Polyline(step.getJSONObject("polyline").getString("points"))));
            }
        } catch (IOException | JSONException e) {
            FileLog.e(TAG, "could not read " + DIRECTIONS_FILE, e);
        }
        return steps;
    }
}
