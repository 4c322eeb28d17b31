/*
 * Turns each location fix into callbacks for a guided walk. onLocationResult stores the fix and
 * forwards it to every listener. It then finds the nearest room and cross point and reports a
 * check-in when the fix is inside that marker's radius. Last, it matches the fix to a route step
 * polyline. init must run before listeners can be added or fixes processed, and reset returns the
 * tracker to ignoring fixes. Room and cross-point check-ins go only to the newest listener, while
 * location and step updates go to all; steps come from setStepsToMonitor and are kept across init
 * and reset.
 */
package com.belritix.smartmansions.service;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.maputils.SphericalUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.akexorcist.googledirection.model.Step;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.inject.Inject;

public class TourGeofenceTracker {
    public static final String LOG_TAG = "TourGeofenceTracker";
    private static final long CHECK_IN_INTERVAL_IN_MILLISECONDS = 200;
    /**
     * Tolerance in meters passed to PolyUtil.isLocationOnPath; a fix within 10 m of any point on a
     * step's polyline counts as being on that step.
     */
    private static final int TOLERANCE_TO_STEP_POLYLINE = 10;
    protected Context context;
    private ArrayList<TMansionRoom> mStopsToMonitor = null;
    private ArrayList<TCrossPoint> mCrossPointsToMonitor = null;
    private List<Step> stepsToMonitor = null;
    /**
     * Null until init and again after reset, which makes addListener a no-op and onLocationResult
     * stop early; lastElement() is the most recently added listener.
     */
    private Stack<GeofenceTrackerListener> listeners = null;
    /**
     * Starting at -1 means the first one-second throttle check always passes, since now minus -1
     * is at least 1000.
     */
    private long mLastCheckIn = -1;
    private long mLastCrossPointCheckIn = -1;
    /**
     * Index into mStopsToMonitor of the last reported room, or -1 when none has been reported
     * since init or the last cross point.
     */
    private int mLastMarkerPosition = -1;
    private int mLastCrossPointMarkerPosition = -1;
    private Step ongoingStep = null;
    private Location lastKnownLocation;
    private String lastStepTitle_Debug;

    @Inject
    public TourGeofenceTracker( final Context context ) {
        this.context = context;
    }

    public void init(ArrayList<TMansionRoom> stopsToMonitor, ArrayList<TCrossPoint> crossPointsToMonitor) {
        mStopsToMonitor = stopsToMonitor;
        mCrossPointsToMonitor = crossPointsToMonitor;
        // a new walk: no room or cross point reached yet
        mLastMarkerPosition = -1;
        mLastCrossPointMarkerPosition = -1;

        listeners = new Stack<>();
    }

    public void addListener(GeofenceTrackerListener listener) {
        if (listeners != null) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(GeofenceTrackerListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void reset() {
        if (mStopsToMonitor != null) {
            mStopsToMonitor = null;
        }

        if (mCrossPointsToMonitor != null) {
            mCrossPointsToMonitor = null;
        }

        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    /**
     * nearestStop comes from getNearestRoom, so it is normally in the list and markerPosition
     * becomes the index of the first equal entry.
     */
    private void checkInArea(LatLng latLng, TMansionRoom nearestStop) {
        int markerPosition = -1;
        if (mStopsToMonitor != null && mStopsToMonitor.contains(nearestStop)) {
            markerPosition = mStopsToMonitor.indexOf(nearestStop);
            nearestStop = mStopsToMonitor.get(markerPosition);
        }

        double distance = SphericalUtil.computeDistanceBetween(latLng, new LatLng(Double.parseDouble(nearestStop.getRoomLattitude()), Double.parseDouble(nearestStop.getRoomLongitude())));

        // Only the topmost listener is notified, at most once per second and not twice for the same stop
        boolean canCheckIn = System.currentTimeMillis() - mLastCheckIn >= 1000L;
        // The same room is never reported twice in a row; reaching a different room or any cross
        // point clears this block.
        canCheckIn = canCheckIn && mLastMarkerPosition != markerPosition;

        // The radius is parsed from a string on every fix, and a non-numeric value throws
        // NumberFormatException; e.g. distance 8.2 with radius "10" counts as inside.
        if (distance < Double.parseDouble(nearestStop.getRoomMarkerRadius()) && canCheckIn) {
            FileLog.d(LOG_TAG, "Inside check in area");
            if (listeners != null && !listeners.isEmpty()) {
                // State is only updated when someone is notified, so a check-in with no listeners
                // is retried on the next fix.
                mLastCheckIn = System.currentTimeMillis();
                mLastMarkerPosition = markerPosition;
                listeners.lastElement().onGeofenceReached(markerPosition);
            }
        }
    }

    private void checkInAreaForCrosspoint(LatLng latLng, TCrossPoint nearestCrossPoint) {
        int markerPosition = -1;
        if (mCrossPointsToMonitor != null && mCrossPointsToMonitor.contains(nearestCrossPoint)) {
            markerPosition = mCrossPointsToMonitor.indexOf(nearestCrossPoint);
            nearestCrossPoint = mCrossPointsToMonitor.get(markerPosition);
        }

        double distance = SphericalUtil.computeDistanceBetween(latLng, new LatLng(Double.parseDouble(nearestCrossPoint.getLattitude()), Double.parseDouble(nearestCrossPoint.getLongitude())));

        boolean canCheckIn = System.currentTimeMillis() - mLastCrossPointCheckIn >= 1000L;
        canCheckIn = canCheckIn && mLastCrossPointMarkerPosition != markerPosition;

        if (distance < Double.parseDouble(nearestCrossPoint.getMarkerRadius()) && canCheckIn) {
            FileLog.d(LOG_TAG, "Inside check in area for cross point");
            if (listeners != null && !listeners.isEmpty()) {
                mLastCrossPointCheckIn = System.currentTimeMillis();
                // Clearing the room state lets a room be reported again right after a cross point,
                // e.g. room 2, then cross point 0, then room 2 again.
                mLastCheckIn = -1;
                mLastMarkerPosition = -1;
                mLastCrossPointMarkerPosition = markerPosition;
                GeofenceTrackerListener listener = listeners.lastElement();
                FileLog.d(LOG_TAG, "Calling onCrossPointReached for " + listener);
                listener.onCrossPointReached(markerPosition);
            }
        }
    }

    private TMansionRoom getNearestRoom(LatLng latLng) {
        if (mStopsToMonitor == null) {
            return null;
        }

        // 1E38 exceeds any distance on Earth, so the first room always replaces it; ties keep the
        // earlier room, and an empty list yields null.
        double shortestDistance = 1E38;
        TMansionRoom closetStop = null;

        for (TMansionRoom place : mStopsToMonitor) {
            double distance = SphericalUtil.computeDistanceBetween(latLng, new LatLng(Double.parseDouble(place.getRoomLattitude()), Double.parseDouble(place.getRoomLongitude())));
            if (distance < shortestDistance) {
                shortestDistance = distance;
                closetStop = place;
            }
        }

        return closetStop;
    }

    private TCrossPoint getNearestCrossPoint(LatLng latLng) {
        if (mCrossPointsToMonitor == null) {
            return null;
        }

        // Same scan as getNearestRoom: first minimum wins, empty list gives null.
        double shortestDistance = 1E38;
        TCrossPoint closetCrossPoint = null;

        for (TCrossPoint crossPoint : mCrossPointsToMonitor) {
            double distance = SphericalUtil.computeDistanceBetween(latLng, new LatLng(Double.parseDouble(crossPoint.getLattitude()), Double.parseDouble(crossPoint.getLongitude())));
            if (distance < shortestDistance) {
                shortestDistance = distance;
                closetCrossPoint = crossPoint;
            }
        }

        return closetCrossPoint;
    }

    public void onLocationResult(Location locationResult) {
        if (locationResult == null) return;

        // The fix is stored even before init or after reset, so getLastKnownLocation still works
        // while nothing is tracked.
        lastKnownLocation = locationResult;
        LatLng locationLatLng = new LatLng(locationResult.getLatitude(), locationResult.getLongitude());
        // nothing is tracked before init or after reset
        if (listeners == null) {
            return;
        }

        // A Stack iterates oldest first, so listeners get location updates in the order they were
        // added.
        for (GeofenceTrackerListener listener : listeners) {
            listener.onLocationChanged(locationResult);
        }

        // The resource flag turns off only room and cross-point geofencing; step matching below
        // still runs.
        if (context.getResources().getBoolean(R.bool.enable_stop_geo_fencing)) {
            TMansionRoom nearestStop = getNearestRoom(locationLatLng);
            if (nearestStop != null) {
                checkInArea(locationLatLng, nearestStop);
            }

            TCrossPoint nearestCrossPoint = getNearestCrossPoint(locationLatLng);
            if (nearestCrossPoint != null) {
                checkInAreaForCrosspoint(locationLatLng, nearestCrossPoint);
            }
        }

        // Every fix that lies on a step polyline announces a step again; nothing suppresses
        // repeats for the same step.
        Step nearestStep = getNearestStepStartLocation(locationLatLng);
        if (nearestStep != null) {
            // Being on a step announces the step after it, e.g. on step 1 of 3 listeners receive
            // step 2, and on the final step that step itself.
            ongoingStep = getNextStep(nearestStep);
            for (GeofenceTrackerListener listener : listeners) {
                listener.onStepStarted(ongoingStep);
            }
        }
    }

    public Location getLastKnownLocation() {
        return lastKnownLocation;
    }

    private Step getNearestStepStartLocation(LatLng latLng) {
        Step locationFoungStep = null;

        if (stepsToMonitor != null) {
            for (Step step : stepsToMonitor) {
                // Every point of the step's polyline is tested, not only its start.
                List<LatLng> line = step.getPolyline().getPointList();

                // geodesic false treats segments as rhumb lines; with overlapping steps the first
                // in list order wins because of the break below.
                boolean isLocationOnEdge = PolyUtil.isLocationOnPath(latLng, line, false, TOLERANCE_TO_STEP_POLYLINE);
                if (isLocationOnEdge) {
                    // The matching step is logged only when its instruction differs from the last
                    // one logged, while each non-matching step is logged on every fix.
                    if(!TextUtils.equals(lastStepTitle_Debug, step.getHtmlInstruction())) {
                        lastStepTitle_Debug = step.getHtmlInstruction();
                        FileLog.d("DEBUG_NEAREST_STEP", "Location found on step polyline with Instruction:\n" + lastStepTitle_Debug);
                    }

                    locationFoungStep = step;
                    break;
                } else {
                    FileLog.d("DEBUG_NEAREST_STEP", "Location is not on step polyline with Instruction:\n" + step.getHtmlInstruction());
                }
            }
        }

        return locationFoungStep;
    }

    public Step getOngoingStep() {
        return ongoingStep;
    }

    private Step getNextStep(final Step currentStep) {
        if (null != stepsToMonitor) {
            // currentStep comes from stepsToMonitor, so indexOf finds it; with 3 steps index 1
            // gives 2, and index 2 gives 3, which is not below size 3, so the current step is
            // returned.
            int stepIndex = stepsToMonitor.indexOf(currentStep);
            int nextStepIndex = stepIndex + 1;

            if (stepsToMonitor.size() > nextStepIndex) {
                return stepsToMonitor.get(nextStepIndex);
            } else {
                return currentStep;
            }
        } else {
            return null;
        }
    }

    /**
     * Keeps a reference to the caller's list instead of a copy, and a null list throws at size();
     * ongoingStep is cleared so no step from the old route remains.
     */
    public void setStepsToMonitor(final List<Step> stepsToMonitor) {
        FileLog.d(LOG_TAG, "setStepsToMonitor for steps count " + stepsToMonitor.size());
        this.stepsToMonitor = stepsToMonitor;
        ongoingStep = null;

        int index = 1;
        for (Step step : stepsToMonitor) {
            FileLog.d(LOG_TAG, "Details for step number " + index++ + " are: " + step.getHtmlInstruction());
        }
    }

    /**
     * Compares with equals against the final element only; a null or empty list always gives
     * false.
     */
    public boolean isLastStep(final Step step) {
        FileLog.d(LOG_TAG, "isLastStep called");
        return null != stepsToMonitor
                && !stepsToMonitor.isEmpty()
                && stepsToMonitor.get(stepsToMonitor.size() - 1).equals(step);
    }

    public void clearStepsToMonitor() {
        if (null != stepsToMonitor) {
            // Empties the list passed to setStepsToMonitor in place, so the caller's list is
            // emptied as well.
            stepsToMonitor.clear();
        }

        ongoingStep = null;
    }
}
