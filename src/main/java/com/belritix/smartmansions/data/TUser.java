/*
 * Keeps the very list it was given, not a copy, and finds a ride by exact, case-sensitive name,
 * returning null when none matches.
 */
package com.belritix.smartmansions.data;

import com.belritix.smartmansions.data.ride.TRide;

import java.util.ArrayList;

/**
 * The app's user and the rides they hold.
 */
public class TUser {
    private final ArrayList<TRide> mRides;

    public TUser(ArrayList<TRide> rides) {
        mRides = rides;
    }

    public ArrayList<TRide> getRides() {
        return mRides;
    }

    public TRide findTourByName(String tourName) {
        for (TRide ride : mRides) {
            if (ride.getName().equals(tourName)) {
                return ride;
            }
        }
        return null;
    }
}
