/*
 * Plays one audio path at a time through a MediaPlayer that is created on first use, and tracks
 * the playback in mState. play resets or creates the player, sets the source and prepares
 * asynchronously; onPrepared starts playback, and onCompletion and onError go back to Stopped.
 * processStopRequest resets without releasing, so the next play reuses the player, while destroy
 * releases it and a later play creates a new one.
 */
package com.belritix.smartmansions.musicplayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import com.belritix.smartmansions.utils.FileLog;

import java.io.IOException;

/**
 * Plays one audio path with a MediaPlayer, e.g. the audio of a substop.
 * Paths are URIs; file:///android_asset/... is read from the app's assets.
 */
public class MusicService implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public static final String TAG = "MusicService";
    /**
     * Paths with this prefix are opened from the app's assets; all other paths are parsed as URIs.
     */
    private static final String ASSET_URI_PREFIX = "file:///android_asset/";

    private final Context mContext;
    private MediaPlayer mPlayer;
    private String mPath;
    /**
     * Preparing lasts from prepareAsync until onPrepared.
     */
    private MusicPlayerListener.State mState = MusicPlayerListener.State.Stopped;

    public MusicService(Context context) {
        mContext = context;
    }

    public MusicPlayerListener.State getState() {
        return mState;
    }

    // the audio that play was last given
    public String getPath() {
        return mPath;
    }

    // starts the given audio from its beginning, stopping what was playing
    public void play(String path) {
        FileLog.d(TAG, "play " + path);
        // Recorded before loading, so it stays even when the source fails.
        mPath = path;
        if (mPlayer == null) {
            createMediaPlayer();
        } else {
            // reset returns a used player to idle, the only state in which setDataSource is
            // allowed.
            mPlayer.reset();
        }
        try {
            setDataSource(path);
            mState = MusicPlayerListener.State.Preparing;
            // Returns at once; playback starts in onPrepared.
            mPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            FileLog.e(TAG, "can not play " + path, e);
            mPlayer.reset();
            mState = MusicPlayerListener.State.Stopped;
        }
    }

    public void processStopRequest() {
        FileLog.d(TAG, "processStopRequest in state " + mState);
        if (mPlayer != null && mState != MusicPlayerListener.State.Stopped) {
            // reset is allowed in every state, stop is not while preparing
            mPlayer.reset();
        }
        // Set even when no player exists yet.
        mState = MusicPlayerListener.State.Stopped;
    }

    // releases the media player, the service can not play anymore
    public void destroy() {
        FileLog.d(TAG, "destroy");
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mState = MusicPlayerListener.State.Stopped;
    }

    private void createMediaPlayer() {
        mPlayer = new MediaPlayer();
        // Marked as media usage with speech content for the audio system.
        mPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
    }

    private void setDataSource(String path) throws IOException {
        if (path.startsWith(ASSET_URI_PREFIX)) {
            try (AssetFileDescriptor afd = mContext.getAssets().openFd(path.substring(ASSET_URI_PREFIX.length()))) {
                // setDataSource(AssetFileDescriptor) exists from API 24 on; older versions pass
                // offset and length so only the asset's bytes inside the package are read.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mPlayer.setDataSource(afd);
                } else {
                    mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                }
            }
        } else {
            mPlayer.setDataSource(mContext, Uri.parse(path));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        FileLog.d(TAG, "onPrepared, start playing");
        mp.start();
        mState = MusicPlayerListener.State.Playing;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        FileLog.d(TAG, "onCompletion");
        mState = MusicPlayerListener.State.Stopped;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        FileLog.d(TAG, "onError what " + what + " extra " + extra);
        mp.reset();
        mState = MusicPlayerListener.State.Stopped;
        // Returning true marks the error handled, so onCompletion is not called as well.
        return true;
    }
}
