package com.belritix.smartmansions;

public interface AppConstants {
    // location updates for the geofences and turn by turn steps
    long UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    /**
     * Half the update interval: 5000 / 2 = 2500 ms.
     */
    long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
}
