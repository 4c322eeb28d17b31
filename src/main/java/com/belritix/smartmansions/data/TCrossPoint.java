/*
 * Immutable value for one row of the cross points table: latitude, longitude, the set it leads to
 * and its marker radius, all kept as the strings the cursor returned. Serializable, so it can be
 * written with Java serialization, for example into a Bundle.
 */
package com.belritix.smartmansions.data;

import java.io.Serializable;

/**
 * A point where the visitor crosses from one set of stops to another.
 */
public class TCrossPoint implements Serializable {
    /**
     * Coordinates and radius stay unparsed text; any number conversion happens where they are
     * used.
     */
    private final String mLattitude;
    private final String mLongitude;
    private final String mToSet;
    private final String mMarkerRadius;

    public TCrossPoint(String lattitude, String longitude, String toSet, String markerRadius) {
        mLattitude = lattitude;
        mLongitude = longitude;
        mToSet = toSet;
        mMarkerRadius = markerRadius;
    }

    public String getLattitude() {
        return mLattitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public String getToSet() {
        return mToSet;
    }

    public String getMarkerRadius() {
        return mMarkerRadius;
    }
}
