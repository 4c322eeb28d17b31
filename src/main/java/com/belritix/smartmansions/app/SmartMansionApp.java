/*
 * Builds the in-memory tour catalogue once. The constructor parses the mansions array into
 * TMansion objects and the rides array into the user's TRide list, then asks every tour and ride
 * to load its data. Lookups scan these lists by id or name, and findTour chooses between the
 * user's rides and a mansion's tours by a bool resource. The lists are handed out as the live
 * collections, so callers share them.
 */
package com.belritix.smartmansions.app;

import android.content.Context;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.TUser;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The tour catalogue: the mansions and their tours, and the user's rides, read from assets/mansions.json.
 */
public class SmartMansionApp {
    public static final String TAG = "SmartMansionApp";
    private static final String CATALOGUE_FILE = "mansions.json";

    private final Context mContext;
    private final ArrayList<TMansion> mMansions = new ArrayList<>();
    /**
     * The user starts with an empty ride list that the constructor fills; the field is final, so
     * the list object is never replaced.
     */
    private final TUser mUser = new TUser(new ArrayList<>());

    public SmartMansionApp(Context context) {
        mContext = context;
        // A read or parse failure is only logged: mansions parsed before it stay, later ones are
        // lost, and if the mansions array fails the rides are never read at all.
        try {
            JSONObject catalogue = new JSONObject(new AssetManagerUtil(context).readText(CATALOGUE_FILE));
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
        // Runs even after a failure, so whatever was parsed still gets its rooms loaded.
        updateMansionData();
    }

    /**
     * Linear scan by exact id; null when no mansion matches.
     */
    public TMansion getMansion(String mansionId) {
        for (TMansion mansion : mMansions) {
            if (mansion.getId().equals(mansionId)) {
                return mansion;
            }
        }
        return null;
    }

    // the ride of that name when rides are on, else the mansion's tour
    public TTour findTour(String mansionId, String tourName) {
        if (mContext.getResources().getBoolean(R.bool.enable_ride_feature)) {
            return mUser.findTourByName(tourName);
        }
        return getMansion(mansionId).findTourByName(tourName);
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
