/*
 * Answers each switch by reading its bool resource on every call, so nothing is cached and each
 * answer reflects the Resources object given at construction.
 */
package com.belritix.smartmansions.configuration;

import android.content.res.Resources;

import com.belritix.smartmansions.R;

/**
 * Feature switches read from the bool resources of the build.
 */
public class FeatureConfigurationImpl implements FeatureConfiguration {
    /**
     * Kept as passed; every getter reads through it.
     */
    private final Resources mResources;

    public FeatureConfigurationImpl(Resources resources) {
        mResources = resources;
    }

    @Override
    public boolean isSlidingMenuEnabled() {
        return mResources.getBoolean(R.bool.enable_sliding_menu);
    }

    @Override
    public boolean isAdsEnabled() {
        return mResources.getBoolean(R.bool.enable_ads);
    }

    @Override
    public boolean isAutoPlayAudioEnabled() {
        return mResources.getBoolean(R.bool.enable_auto_play_audio);
    }

    @Override
    public boolean isAutoPlayNextAudioEnabled() {
        return mResources.getBoolean(R.bool.enable_auto_play_next_audio);
    }
}
