/*
 * Parses one catalogue entry into its id and one TTour per element of its tours array, and finds a
 * tour by name.
 */
package com.belritix.smartmansions.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A mansion of the catalogue and its tours.
 */
public class TMansion {
    private final String mId;
    private final ArrayList<TTour> mTours = new ArrayList<>();

    /**
     * Throws JSONException when id or tours is missing, which SmartMansionApp catches, ending its
     * catalogue read at this mansion.
     */
    public TMansion(JSONObject mansion) throws JSONException {
        mId = mansion.getString("id");
        JSONArray tours = mansion.getJSONArray("tours");
        for (int i = 0; i < tours.length(); i++) {
            mTours.add(new TTour(tours.getJSONObject(i)));
        }
    }

    public String getId() {
        return mId;
    }

    public ArrayList<TTour> getTours() {
        return mTours;
    }

    /**
     * First tour whose name equals the argument exactly, case included, or null.
     */
    public TTour findTourByName(String tourName) {
        for (TTour tour : mTours) {
            if (tour.getName().equals(tourName)) {
                return tour;
            }
        }
        return null;
    }
}
