package com.belritix.smartmansions.maputils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Spherical geometry for the tour's geofences, handed on to android-maps-utils.
 */
public class SphericalUtil {

    // distance in meters between two points
    public static double computeDistanceBetween(LatLng from, LatLng to) {
        // Great-circle distance in meters; the same point gives 0.
        return com.google.maps.android.SphericalUtil.computeDistanceBetween(from, to);
    }
}
