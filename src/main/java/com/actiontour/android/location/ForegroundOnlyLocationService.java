/*
 * Requests GPS fixes for a client in the same process and forwards each fix to the injected
 * TourGeofenceTracker. A client binds, gets this instance from LocalBinder.getService, then calls
 * subscribeToLocationUpdates. That method checks the fine location permission, starts the service
 * so it outlives unbinding, and registers mLocationListener on the main looper.
 * unsubscribeToLocationUpdates removes the listener and stops the started state. onCreate must run
 * before either call, since it injects the tracker and fetches the LocationManager that both use.
 */
package com.actiontour.android.location;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.belritix.smartmansions.AppConstants;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.service.TourGeofenceTracker;
import com.belritix.smartmansions.utils.FileLog;

import javax.inject.Inject;

/**
 * Bound service that asks the platform for GPS fixes while the tour runs and hands each fix
 * to the shared TourGeofenceTracker. Subscribing also starts it, so it outlives the tour screen's
 * unbinding (onStop) until unsubscribeToLocationUpdates.
 */
public class ForegroundOnlyLocationService extends Service {
    public static final String TAG = "ForegroundOnlyLocation";

    /**
     * One binder instance is returned to every client in onBind; clients cast it to LocalBinder
     * and call this service directly, which works only inside this process.
     */
    private final IBinder mBinder = new LocalBinder();
    private LocationManager mLocationManager;

    /**
     * Stays null until the injection in onCreate, so onLocationChanged depends on onCreate having
     * run.
     */
    @Inject
    TourGeofenceTracker tourGeofenceTracker;

    /**
     * The same instance is used to register and to remove updates; removeUpdates matches by this
     * reference, so a new listener object would leave the old registration active.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            FileLog.v(TAG, "onLocationChanged " + location.getLatitude() + "," + location.getLongitude());
            // Runs on the main looper passed to requestLocationUpdates, so the tracker receives
            // fixes on the UI thread.
            tourGeofenceTracker.onLocationResult(location);
        }

        // required below API 29
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            FileLog.d(TAG, "onStatusChanged " + provider + " " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            FileLog.d(TAG, "onProviderEnabled " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            FileLog.d(TAG, "onProviderDisabled " + provider);
        }
    };

    public class LocalBinder extends Binder {
        public ForegroundOnlyLocationService getService() {
            return ForegroundOnlyLocationService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FileLog.d(TAG, "onCreate");
        ((SmartMansionApplication) getApplication()).applicationComponent.inject(this);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        FileLog.d(TAG, "onBind");
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // not restarted without a tour screen to subscribe it
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        FileLog.d(TAG, "onDestroy");
        // Detaches the listener even when no client called unsubscribeToLocationUpdates before the
        // service was destroyed.
        mLocationManager.removeUpdates(mLocationListener);
        super.onDestroy();
    }

    public void subscribeToLocationUpdates() {
        FileLog.d(TAG, "subscribeToLocationUpdates");
        // Without the permission nothing is started or registered, so the service lives only as
        // long as a client stays bound.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            FileLog.d(TAG, "no location permission, not subscribing");
            return;
        }
        // started as well as bound, so fixes go on while the map screen covers the tour screen
        startService(new Intent(getApplicationContext(), ForegroundOnlyLocationService.class));
        try {
            // A minimum distance of 0 means fixes are asked for by time alone, about every 5000 ms
            // (UPDATE_INTERVAL_IN_MILLISECONDS).
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    AppConstants.UPDATE_INTERVAL_IN_MILLISECONDS, 0f, mLocationListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // A missing permission (SecurityException) or an absent GPS provider
            // (IllegalArgumentException) is only logged. The service was already started above and
            // stays started until unsubscribeToLocationUpdates.
            FileLog.e(TAG, "could not subscribe to GPS updates", e);
        }
    }

    public void unsubscribeToLocationUpdates() {
        FileLog.d(TAG, "unsubscribeToLocationUpdates");
        mLocationManager.removeUpdates(mLocationListener);
        // stopSelf ends only the started state; while a client is still bound, the service stays
        // alive until it unbinds.
        stopSelf();
    }
}
