/*
 * Application subclass that builds the Dagger component and analytics at start-up, and creates the
 * catalogue and the audio manager lazily on first request.
 */
package com.belritix.smartmansions.app;

import android.app.Application;

import com.belritix.smartmansions.musicplayer.AudioManager;

/**
 * The application: holds the Dagger component, the tour catalogue, analytics and the shared audio manager.
 */
public class SmartMansionApplication extends Application {
    public ApplicationComponent applicationComponent;

    private SmartMansionApp mSmartMansionApp;
    private Instrumentation mInstrumentation;
    private AudioManager mAudioManager;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationComponent = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .build();
        mInstrumentation = new Instrumentation();
    }

    /**
     * Synchronized so that two threads asking at once cannot build the catalogue twice; the first
     * call pays for the asset read and every tour's data load.
     */
    public synchronized SmartMansionApp getSmartMansionApp() {
        if (mSmartMansionApp == null) {
            mSmartMansionApp = new SmartMansionApp(this);
        }
        return mSmartMansionApp;
    }

    public Instrumentation getInstrumentation() {
        return mInstrumentation;
    }

    /**
     * Created on first use; after releaseAudioManager the next call creates a fresh one.
     */
    public AudioManager getAudioManager() {
        if (mAudioManager == null) {
            mAudioManager = new AudioManager(this);
        }
        return mAudioManager;
    }

    public void releaseAudioManager() {
        if (mAudioManager != null) {
            mAudioManager.release();
            mAudioManager = null;
        }
    }
}
