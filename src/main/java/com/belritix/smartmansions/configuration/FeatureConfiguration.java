/*
 * Read-only switches for the sliding menu, ads, and automatic playback of a stop's audio and of
 * the next one.
 */
package com.belritix.smartmansions.configuration;

/**
 * The app's feature switches.
 */
public interface FeatureConfiguration {

    boolean isSlidingMenuEnabled();

    boolean isAdsEnabled();

    boolean isAutoPlayAudioEnabled();

    boolean isAutoPlayNextAudioEnabled();
}
