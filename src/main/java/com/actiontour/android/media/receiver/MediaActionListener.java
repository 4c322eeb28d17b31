package com.actiontour.android.media.receiver;

/**
 * Media actions (headphone keys, media controllers) handed on by MediaActionHelper.
 */
public interface MediaActionListener {

    void onMediaActionNext();

    void onMediaActionPrevious();

    void onMediaActionResume();

    /**
     * Sent for both pause and stop keys.
     */
    void onMediaActionStop();
}
