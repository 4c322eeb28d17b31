package com.belritix.smartmansions.data.ride;

import com.belritix.smartmansions.data.TTour;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ride: a tour of the user's with the screen the app starts on ("Stop", "Map" or "List").
 */
public class TRide extends TTour {
    private final String mAppStartPage;

    public TRide(JSONObject ride) throws JSONException {
        super(ride);
        // Defaults to "Stop" when the ride names no start page.
        mAppStartPage = ride.optString("appStartPage", "Stop");
    }

    /**
     * Returns the same value as getKmlFilePath.
     */
    public String getKmlPath() {
        return getKmlFilePath();
    }

    public String getAppStartPage() {
        return mAppStartPage;
    }
}
