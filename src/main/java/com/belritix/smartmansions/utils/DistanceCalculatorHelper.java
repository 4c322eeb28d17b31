package com.belritix.smartmansions.utils;

import com.belritix.smartmansions.maputils.SphericalUtil;
import com.google.android.gms.maps.model.LatLng;

/**
 * Distance between two coordinates for the "take me to the start" checks.
 */
public class DistanceCalculatorHelper {
    private static final double METERS_IN_MILE = 1609.344;

    public double calculateDistanceInMiles(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        // Meters are divided by 1609.344, so 1609.344 m gives 1 mile and 500 m gives about 0.31.
        return SphericalUtil.computeDistanceBetween(new LatLng(fromLatitude, fromLongitude),
                new LatLng(toLatitude, toLongitude)) / METERS_IN_MILE;
    }
}
