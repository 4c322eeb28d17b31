package com.belritix.smartmansions.app;

import android.content.Context;

import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.TUser;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.utils.FileLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The tour catalogue: the mansions and their tours, and the user's rides, read from assets/mansions.json.
 */
public class SmartMansionApp {
    public static final String TAG = "SmartMansionApp";
    private static final String CATALOGUE_FILE = "mansions.json";

    private final Context mContext;
    private final ArrayList<TMansion> mMansions = new ArrayList<>();
    private final TUser mUser = new TUser(new ArrayList<>());

    public SmartMansionApp(Context context) {
        mContext = context;
        try {
            JSONObject catalogue = new JSONObject(readAsset(context, CATALOGUE_FILE));
            JSONArray mansions = catalogue.getJSONArray("mansions");
            for (int i = 0; i < mansions.length(); i++) {
                mMansions.add(new TMansion(mansions.getJSONObject(i)));
            }
            JSONArray rides = catalogue.getJSONArray("rides");
            for (int i = 0; i < rides.length(); i++) {
                mUser.getRides().add(new TRide(rides.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            FileLog.e(TAG, "Unable to read the catalogue " + CATALOGUE_FILE, e);
        }
        updateMansionData();
    }

    public static String readAsset(Context context, String path) throws IOException {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    public TMansion getMansion(String mansionId) {
        for (TMansion mansion : mMansions) {
            if (mansion.getId().equals(mansionId)) {
                return mansion;
            }
        }
        return null;
    }

    public ArrayList<TMansion> getMansions() {
        return mMansions;
    }

    public TUser getUser() {
        return mUser;
    }

    // reloads the rooms, substops and cross points of every tour and ride
    public void updateMansionData() {
        for (TMansion mansion : mMansions) {
            for (TTour tour : mansion.getTours()) {
                tour.loadData(mContext);
            }
        }
        for (TRide ride : mUser.getRides()) {
            ride.loadData(mContext);
        }
    }
}
