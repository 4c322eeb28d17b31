package com.belritix.smartmansions.musicplayer;

/**
 * Playback states of the music services (room narration and substop audio).
 */
public interface MusicPlayerListener {

    /**
     * MusicService goes from Stopped to Preparing to Playing; completion, an error or a stop
     * returns it to Stopped.
     */
    enum State {
        Stopped,    // nothing is loaded or the playback has been stopped/completed
        Preparing,  // the media player is preparing the audio
        Playing,    // the audio is playing
        Paused      // the audio is paused
    }
}
