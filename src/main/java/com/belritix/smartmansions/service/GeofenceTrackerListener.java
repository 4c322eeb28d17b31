/*
 * Declares the callbacks the tour tracker uses to report location fixes, reached rooms, reached
 * cross points and started route steps.
 */
package com.belritix.smartmansions.service;

import android.location.Location;

import com.akexorcist.googledirection.model.Step;

public interface GeofenceTrackerListener {
    void onGeofenceReached(int markerPosition);

    void onCrossPointReached(int markerPosition);

    void onStepStarted(Step step);

    void onLocationChanged(Location location);
}
