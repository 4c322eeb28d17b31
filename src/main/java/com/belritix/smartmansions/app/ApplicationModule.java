package com.belritix.smartmansions.app;

import android.app.Application;
import android.content.Context;

import com.belritix.smartmansions.service.TourGeofenceTracker;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class ApplicationModule {
    /**
     * Provided as the Context, so injected objects hold the application rather than an activity
     * and can outlive screens.
     */
    private final Application mApplication;

    public ApplicationModule(Application application) {
        mApplication = application;
    }

    /**
     * Every Context request gets the application, never an activity.
     */
    @Provides
    Context provideContext() {
        return mApplication;
    }

    // one tracker for the whole app: the tour, the map screens and the location service share it
    @Provides
    @Singleton
    TourGeofenceTracker provideTourGeofenceTracker(Context context) {
        return new TourGeofenceTracker(context);
    }
}
