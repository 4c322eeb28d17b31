/*
 * Plays one video URL full screen with ExoPlayer, which exists only between onStart and onStop.
 * The fields for position and play-when-ready carry the playback across each release, into the
 * saved state and into the result. Reaching the end returns navigate-to-map true; going back
 * returns the playback state with false.
 */
package com.belritix.smartmansions.ui.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.utils.FileLog;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Full screen player of a room's video. Returns the playback state to the caller, or asks it to
 * go to the map when the video has ended.
 */
public class MediaPlayerActivity extends Activity {
    public static final String TAG = "MediaPlayerView";
    private static final String EXTRA_MEDIA_URL = "extra_media_url";
    private static final String EXTRA_MEDIA_PLAYBACK_POSITION = "extra_media_playback_position";
    private static final String EXTRA_MEDIA_IS_PLAYING = "extra_media_is_playing";
    private static final String EXTRA_NAVIGATE_TO_MAP = "extra_navigate_to_map";

    private PlayerView mPlayerView;
    private SimpleExoPlayer mPlayer;
    private String mMediaUrl;
    /**
     * -1 means no position was given, and the video then starts from its beginning.
     */
    private long mPlaybackPosition;
    private boolean mIsPlaying;

    private final Player.Listener mPlayerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            FileLog.d(TAG, "onPlaybackStateChanged " + playbackState);
            // Only the end finishes the screen; other states are just logged.
            if (playbackState == Player.STATE_ENDED) {
                Intent data = new Intent();
                data.putExtra(EXTRA_NAVIGATE_TO_MAP, true);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_media_player);
        mPlayerView = findViewById(R.id.media_player_view);

        // After recreation the saved bundle wins over the extras, but the URL always comes from
        // the intent since it is not saved. The activity must be started with extras.
        Bundle state = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        mMediaUrl = getIntent().getStringExtra(EXTRA_MEDIA_URL);
        mPlaybackPosition = state.getLong(EXTRA_MEDIA_PLAYBACK_POSITION, -1L);
        mIsPlaying = state.getBoolean(EXTRA_MEDIA_IS_PLAYING, false);
        FileLog.d(TAG, "play " + mMediaUrl + " from " + mPlaybackPosition + " playing " + mIsPlaying);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initializePlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is released while hidden; releasePlayer saves position and play state first,
        // so onStart continues from the same point.
        releasePlayer();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // While the player exists this reads it; after onStop the fields already hold what
        // releasePlayer saved.
        savePlayerState();
        outState.putLong(EXTRA_MEDIA_PLAYBACK_POSITION, mPlaybackPosition);
        outState.putBoolean(EXTRA_MEDIA_IS_PLAYING, mIsPlaying);
    }

    @Override
    public void onBackPressed() {
        savePlayerState();
        Intent data = new Intent();
        data.putExtra(EXTRA_MEDIA_IS_PLAYING, mIsPlaying);
        data.putExtra(EXTRA_MEDIA_PLAYBACK_POSITION, mPlaybackPosition);
        // Going back tells the caller not to open the map.
        data.putExtra(EXTRA_NAVIGATE_TO_MAP, false);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    private void initializePlayer() {
        // Keeps a second onStart from building another player.
        if (mPlayer != null) {
            return;
        }
        mPlayer = new SimpleExoPlayer.Builder(this).build();
        mPlayer.addListener(mPlayerListener);
        mPlayerView.setPlayer(mPlayer);
        mPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(mMediaUrl)));
        // Seeking before prepare makes loading start at that point.
        if (mPlaybackPosition >= 0) {
            mPlayer.seekTo(mPlaybackPosition);
        }
        // If the caller passes false, the video loads paused at its position.
        mPlayer.setPlayWhenReady(mIsPlaying);
        mPlayer.prepare();
    }

    private void savePlayerState() {
        if (mPlayer != null) {
            mIsPlaying = mPlayer.getPlayWhenReady();
            mPlaybackPosition = mPlayer.getCurrentPosition();
        }
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            savePlayerState();
            // Removed before release so the end listener can no longer finish the screen.
            mPlayer.removeListener(mPlayerListener);
            mPlayerView.setPlayer(null);
            mPlayer.release();
            mPlayer = null;
        }
    }
}
