/*
 * Wraps one private SharedPreferences file: reads go straight to the stored preferences, while
 * every put is staged in a single editor made in the constructor and reaches the file only when
 * apply() or commit() is called. So a value that was put but not yet applied is not returned by
 * getBoolean or getInt.
 */
package com.belritix.smartmansions.utils;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;

/**
 * Reads and writes the app's preferences; puts are kept in one editor until apply/commit.
 */
public class SharedPreferencesManager {
    private static final String PREFERENCES_NAME = "smart_mansions_preferences";

    private final SharedPreferences mPreferences;
    private final SharedPreferences.Editor mEditor;

    @Inject
    public SharedPreferencesManager(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The one editor is reused for every put; apply writes in the background, while commit
        // writes at once and returns whether the write succeeded.
        mEditor = mPreferences.edit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
    }

    public int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        mEditor.putInt(key, value);
    }

    public void apply() {
        mEditor.apply();
    }

    public boolean commit() {
        return mEditor.commit();
    }
}
