package com.belritix.smartmansions.musicplayer;

import android.content.Context;

import com.belritix.smartmansions.utils.FileLog;

import java.util.HashMap;

/**
 * Holds the app's music services by name (e.g. "substop_playback") and the index of the
 * substop that is playing.
 */
public class AudioManager {
    public static final String TAG = "AudioManager";

    private final Context mContext;
    private final HashMap<String, MusicService> mServices = new HashMap<>();
    /**
     * -1 means no substop is playing; release resets it.
     */
    private int mSubstopIndex = -1;

    public AudioManager(Context context) {
        mContext = context;
    }

    // null if no service has this name
    public MusicService getService(String name) {
        return mServices.get(name);
    }

    // creates a service under this name, replacing (and releasing) any service of that name
    public MusicService createService(String name) {
        FileLog.d(TAG, "createService " + name);
        MusicService service = new MusicService(mContext);
        // put returns the service held under the name, so the replaced one is stopped and released
        // rather than left playing.
        MusicService previous = mServices.put(name, service);
        if (previous != null) {
            previous.processStopRequest();
            previous.destroy();
        }
        return service;
    }

    public void removeService(String name) {
        // The removed service is neither stopped nor released here.
        mServices.remove(name);
    }

    public int getSubstopIndex() {
        return mSubstopIndex;
    }

    public void setSubstopIndex(int index) {
        mSubstopIndex = index;
    }

    // stops and releases every service
    public void release() {
        FileLog.d(TAG, "release " + mServices.keySet());
        for (MusicService service : mServices.values()) {
            service.processStopRequest();
            service.destroy();
        }
        // After release, getService returns null for every name until createService is called
        // again.
        mServices.clear();
        mSubstopIndex = -1;
    }
}
