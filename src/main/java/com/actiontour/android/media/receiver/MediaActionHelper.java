/*
 * Turns hardware media keys and controller transport commands, received by one MediaSession, into
 * calls on registered MediaActionListener objects. startListeningToMediaAction creates the session
 * lazily and activates it. stopListeningToMediaAction deactivates and releases it, so a later
 * start builds a fresh session. Listeners register independently of the session. Each callback
 * iterates over a copy of the list, so a listener can unregister itself while being notified.
 */
package com.actiontour.android.media.receiver;

import android.content.Context;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

import com.belritix.smartmansions.utils.FileLog;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Receives the media actions (headphone keys, bluetooth, media controllers) through a MediaSession
 * that is active while listening, and hands them on to the registered listeners.
 */
public class MediaActionHelper {
    public static final String TAG = "MediaActionHelper";

    // the session stays "paused": the tour player toggles on resume, so play/pause keys always reach onPlay
    private static final PlaybackState PLAYBACK_STATE = new PlaybackState.Builder()
            .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE
                    | PlaybackState.ACTION_STOP | PlaybackState.ACTION_SKIP_TO_NEXT
                    | PlaybackState.ACTION_SKIP_TO_PREVIOUS)
            .setState(PlaybackState.STATE_PAUSED, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1f)
            .build();

    /**
     * Holds each listener at most once, in registration order, which is also the order of
     * notification.
     */
    private final ArrayList<MediaActionListener> mListeners = new ArrayList<>();
    /**
     * Null before the first start and again after each stop.
     */
    private MediaSession mMediaSession;

    private final MediaSession.Callback mSessionCallback = new MediaSession.Callback() {
        @Override
        public void onSkipToNext() {
            FileLog.d(TAG, "onSkipToNext");
            for (MediaActionListener listener : new ArrayList<>(mListeners)) {
                listener.onMediaActionNext();
            }
        }

        @Override
        public void onSkipToPrevious() {
            FileLog.d(TAG, "onSkipToPrevious");
            for (MediaActionListener listener : new ArrayList<>(mListeners)) {
                listener.onMediaActionPrevious();
            }
        }

        @Override
        public void onPlay() {
            FileLog.d(TAG, "onPlay");
            for (MediaActionListener listener : new ArrayList<>(mListeners)) {
                listener.onMediaActionResume();
            }
        }

        @Override
        public void onPause() {
            FileLog.d(TAG, "onPause");
            // Pause is handled exactly like stop, because the listener interface has no separate
            // pause action.
            dispatchStop();
        }

        @Override
        public void onStop() {
            FileLog.d(TAG, "onStop");
            dispatchStop();
        }
    };

    @Inject
    public MediaActionHelper() {
    }

    public void startListeningToMediaAction(Context context) {
        FileLog.d(TAG, "startListeningToMediaAction");
        // Repeated start calls reuse the existing session and only reactivate it.
        if (mMediaSession == null) {
            mMediaSession = new MediaSession(context, TAG);
            // needed for media buttons before API 26
            mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mMediaSession.setPlaybackState(PLAYBACK_STATE);
            mMediaSession.setCallback(mSessionCallback);
        }
        // Setting the session active lets it receive media button events.
        mMediaSession.setActive(true);
    }

    public void stopListeningToMediaAction(Context context) {
        FileLog.d(TAG, "stopListeningToMediaAction");
        // A second stop call finds the field null and does nothing.
        if (mMediaSession != null) {
            mMediaSession.setActive(false);
            // A released session cannot be used again, hence the null below, which makes the next
            // start create a new one.
            mMediaSession.release();
            mMediaSession = null;
        }
    }

    public void registerMediaActionListener(MediaActionListener listener) {
        // contains uses equals, so registering the same listener twice keeps one entry and it is
        // notified once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterMediaActionListener(MediaActionListener listener) {
        // Removing a listener that was never registered changes nothing.
        mListeners.remove(listener);
    }

    private void dispatchStop() {
        for (MediaActionListener listener : new ArrayList<>(mListeners)) {
            listener.onMediaActionStop();
        }
    }
}
