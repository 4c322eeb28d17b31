/*
 * Shows one stop of a guided tour as a page: its title, image or video, audio controls, and
 * buttons for previous and next stops, floor maps, directions and sub-stops. newInstance packs the
 * stop into arguments, and onCreate unpacks them. onCreateView builds the buttons, and
 * initViewForPosition picks between the image view and the video view. Each ExoPlayer instance is
 * created in loadMedia and torn down in releasePlayer, which may happen many times as the page
 * gains or loses visibility or the host stops it. Playback is only started, paused or toggled for
 * the stop that the OnPlayAudioListener host reports as selected. Navigation and tracking are
 * passed to the host TourActivity through casts.
 */
package com.belritix.smartmansions.displayingbitmaps.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.displayingbitmaps.glide.GlideHelper;
import com.belritix.smartmansions.ui.gui.activities.MediaPlayerActivity;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

public class ImageDetailFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "TourRoomView";
    private static final String EXTRA_TOUR_ROOM = "extra_tour_room";
    private static final String EXTRA_ROOM_POSITION = "extra_room_position";
    private static final String EXTRA_TOUR_NAME = "extra_tour_name";
    private static final String EXTRA_ROOM_COUNT = "extra_room_count";
    private static final String EXTRA_TOUR_TYPE = "extra_tour_type";
    private static final String EXTRA_ROOM_PREVIOUS = "extra_room_previous";
    private static final String EXTRA_ROOM_NEXT = "extra_room_next";

    private static final String STATE_MEDIA_PLAYER_IS_PLAYING = "state_ep_is_playing";
    private static final String STATE_MEDIA_PLAYER_LAST_POSITION = "state_ep_last_position";
    /**
     * Set in onAttach only when the host context implements the interface. onCreate reads it right
     * away, which relies on onAttach always running before onCreate.
     */
    OnPlayAudioListener mCallback;
    private ImageView mEnlargeImageButton;
    /**
     * Screen size in pixels, taken in initGlide and used as the target size for the room image.
     * Both stay 0 when no activity was available then.
     */
    private int mExpectedWidth;
    private int mExpectedHeight;
    private ImageView mImageView;
    private ProgressBar mImageLoader;

    private Activity activity;

    private int mRoomCount;
    private int mTourType;
    private String mRoomPreviousTitle, mRoomNextTitle;
    /**
     * Allows the automatic jump to the floor map when playback ends. Any call to goToFloorMap
     * clears it, and only setNavigateToMap sets it again.
     */
    private boolean mNavigateToMap = true;

    private Button mTourNext, mTourPrevious;
    private TextView mBackButton, mTourTitle, mShowSubStops, mTourNavigationFloorMap;
    private String mTourName;

    private GlideHelper mGlideHelper;
    /**
     * {@link ExoPlayer} allows to continuous streaming of media.
     */
    private MediaPlayerListener mediaPlayerListener;
    private SimpleExoPlayer mMediaPlayer;
    private PlayerView mMediaPlayerView;
    private PlayerControlView mediaController;
    /**
     * Whether playback should run, as saved from the player's play-when-ready flag. Together with
     * mMediaPlayerLastPosition it lets a new player continue where a released one stopped.
     */
    private boolean mMediaPlayerIsPlaying = false;
    /**
     * -1 is the value before any position has been saved and after clearPlayerState; otherwise it
     * holds the player's last position in milliseconds.
     */
    private long mMediaPlayerLastPosition = -1L;
    private TMansionRoom mRoom;
    private int mRoomPosition;
    /**
     * Always this fragment; it is set in onCreate so that initGlide and initMediaController can
     * reach the context and activity through it.
     */
    private Fragment mContext;
    /**
     * Blocks repeated transcript opens from the more menu until the next onResume. Opening the
     * floor map or the sub-stops also clears it.
     */
    private boolean visitTranscript = true;
    /**
     * Created on the thread that builds the fragment and used only to post startDirection.
     */
    private final Handler handler = new Handler();
    /**
     * Factory method to generate a new instance of the fragment for the given room.
     *
     * @param room the room to be shown
     * @return A new instance of fragment ImageDetailFragment with the room data
     * as arguments.
     */
    public static ImageDetailFragment newInstance(final TMansionRoom room, final int position, final int roomCount, final int tourType, final String nextRoomTitile,
                                                  final String previousRoomTitile, final String tourName) {
        // The argument keys written here must match the ones onCreate reads. The room travels as a
        // Parcelable, and the titles may be null, which initViewForPosition treats as "no
        // neighbour".
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putInt(EXTRA_ROOM_POSITION, position);
        args.putString(EXTRA_TOUR_NAME, tourName);
        args.putInt(EXTRA_ROOM_COUNT, roomCount);
        args.putInt(EXTRA_TOUR_TYPE, tourType);
        args.putString(EXTRA_ROOM_NEXT, nextRoomTitile);
        args.putString(EXTRA_ROOM_PREVIOUS, previousRoomTitile);
        args.putParcelable(EXTRA_TOUR_ROOM, room);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(final Context context) {
        // Taken before super.onAttach so dependency injection on the application component can
        // fill this fragment's fields first.
        activity = getActivity();
        if (activity != null) {
            ((SmartMansionApplication) activity.getApplication()).applicationComponent.inject(this);
        }
        super.onAttach(context);

        // Hosts that do not implement OnPlayAudioListener leave mCallback null.
        if (context instanceof OnPlayAudioListener) {
            mCallback = (OnPlayAudioListener) context;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate called");
        activity = getActivity();
        // Without arguments the position becomes INVALID_POSITION and the count becomes 0.
        // initViewForPosition then returns early, and with no room onCreateView inflates nothing.
        if (getArguments() != null) {
            mRoom = getArguments().getParcelable(EXTRA_TOUR_ROOM);
            mRoomPosition = getArguments().getInt(EXTRA_ROOM_POSITION);
            mRoomCount = getArguments().getInt(EXTRA_ROOM_COUNT);
            mTourType = getArguments().getInt(EXTRA_TOUR_TYPE);
            mRoomNextTitle = getArguments().getString(EXTRA_ROOM_NEXT);
            mRoomPreviousTitle = getArguments().getString(EXTRA_ROOM_PREVIOUS);
            mTourName = getArguments().getString(EXTRA_TOUR_NAME);
        } else {
            mRoomPosition = AdapterView.INVALID_POSITION;
            mRoomCount = 0;
            mTourType = 0;
            mRoom = null;
            mRoomPreviousTitle = null;
            mRoomNextTitle = null;
            mTourName = null;
        }
        mContext = this;

        // The host's autoplay decision is only the default. A saved instance state below overrides
        // both the play flag and the position, so a recreated page resumes as it was, not as
        // autoplay says.
        mMediaPlayerIsPlaying = mCallback.shouldAutoPlayAudio(mRoomPosition);
        if (savedInstanceState != null) {
            mMediaPlayerIsPlaying = savedInstanceState.getBoolean(STATE_MEDIA_PLAYER_IS_PLAYING);
            mMediaPlayerLastPosition = savedInstanceState.getLong(STATE_MEDIA_PLAYER_LAST_POSITION);
        }

        // Must run after mContext and activity are assigned, because initGlide reads both.
        initGlide();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // These two keys are read back in onCreate. The values are whatever savePlayerState or
        // onActivityResult last stored.
        outState.putBoolean(STATE_MEDIA_PLAYER_IS_PLAYING, mMediaPlayerIsPlaying);
        outState.putLong(STATE_MEDIA_PLAYER_LAST_POSITION, mMediaPlayerLastPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        FileLog.d(TAG, "onCreateView called");
        FeatureConfiguration featureConfiguration = new FeatureConfigurationImpl(getResources());
        // With no room there is no view at all, so every later method that touches views must
        // tolerate the fields staying null.
        if (mRoom == null) {
            return null;
        }

        final View v = inflater.inflate(R.layout.image_fragment, container, false);
        final TextView roomDetails = v.findViewById(R.id.tour_room_details);
        TypefaceUtils.setTypeFace(roomDetails, Typeface.BOLD);

        final TextView nextRoomAudio = v.findViewById(R.id.tour_next_room_audio);
        if (nextRoomAudio != null) {
            // Both first branches hide the button on the last stop, for example position 4 when
            // mRoomCount is 5, whatever the tour type. On any other stop it is visible and
            // clickable only when the auto-play-next-audio feature is on.
            if (mTourType == 1 && mRoomPosition == mRoomCount - 1) {
                nextRoomAudio.setVisibility(View.GONE);
            } else if (mRoomPosition == mRoomCount - 1) {
                nextRoomAudio.setVisibility(View.GONE);
            } else {
                if (featureConfiguration.isAutoPlayNextAudioEnabled()) {
                    nextRoomAudio.setOnClickListener(this);
                    nextRoomAudio.setVisibility(View.VISIBLE);
                } else {
                    nextRoomAudio.setVisibility(View.GONE);
                }
            }
            TypefaceUtils.setTypeFace(nextRoomAudio, Typeface.NORMAL);
        }
        // The label is "number title". If it contains the localized donate text, tapping it opens
        // the donate URL. With an empty room number, the text from the layout is left unchanged.
        if (!TextUtils.isEmpty(mRoom.getRoomNumber())) {
            final String str = mRoom.getRoomNumber() + " " + mRoom.getRoomTitle();
            roomDetails.setText(str);

            if (str.contains(getResources().getString(R.string.text_donate_today))) {
                roomDetails.setOnClickListener(v1 -> openUrlInBrowser(getResources().getString(R.string.url_donate_today)));
            }
        }
        final ImageView navigationFloorList = v.findViewById(R.id.tour_navigation_floor_list_image_button);
        navigationFloorList.setOnClickListener(this);
        final ImageView navigationFloorMap = v.findViewById(R.id.tour_navigation_map_button);
        navigationFloorMap.setOnClickListener(this);
        // The directions button is optional in the layout. When present it only shows if
        // shouldShowDirectionsControl allows it.
        final ImageView directionsButton = v.findViewById(R.id.directions_button);
        if (directionsButton != null) {
            final boolean directionsEnabled = shouldShowDirectionsControl();
            if (directionsEnabled) {
                directionsButton.setVisibility(View.VISIBLE);
                directionsButton.setOnClickListener(this);
            } else {
                directionsButton.setVisibility(View.GONE);
            }
        }

        final ImageView moreMenuButton = v.findViewById(R.id.more_menu_button);
        moreMenuButton.setOnClickListener(this);
        mEnlargeImageButton = v.findViewById(R.id.enlarge_button);
        mBackButton = v.findViewById(R.id.tour_navigation_back_button);
        TypefaceUtils.setTypeFace(mBackButton, Typeface.NORMAL);
        mBackButton.setOnClickListener(this);
        mTourTitle = v.findViewById(R.id.tour_navigation_title);
        TypefaceUtils.setTypeFace(mTourTitle, Typeface.BOLD);
        mTourNext = v.findViewById(R.id.tour_room_next_button);
        TypefaceUtils.setTypeFace(mTourNext, Typeface.BOLD);
        mTourNext.setOnClickListener(this);
        mTourPrevious = v.findViewById(R.id.tour_room_previous_button);
        TypefaceUtils.setTypeFace(mTourPrevious, Typeface.BOLD);
        mTourPrevious.setOnClickListener(this);
        mTourNavigationFloorMap = v.findViewById(R.id.tour_navigation_floormap_button);
        TypefaceUtils.setTypeFace(mTourNavigationFloorMap, Typeface.NORMAL);
        mTourNavigationFloorMap.setOnClickListener(this);
        // The label decides what the button does later: onFloorMapButtonClick compares it with the
        // illustrator string. So it must be set from the same resources.
        if (getResources().getBoolean(R.bool.enable_illustrator_feature) && TextUtils.equals(mTourName, "NMAI")) {
            mTourNavigationFloorMap.setText(R.string.navigation_bar_illustrator_button_text);
        } else {
            mTourNavigationFloorMap.setText(R.string.navigation_bar_floormap_button_text);
        }
        mTourNavigationFloorMap.setVisibility(View.VISIBLE);
        mShowSubStops = v.findViewById(R.id.tour_browse_substops_button);
        mShowSubStops.setOnClickListener(this);
        TypefaceUtils.setTypeFace(mShowSubStops, Typeface.BOLD);

        // Both calls need the views looked up above. initViewForPosition also creates the player
        // listener and the media views that loadMedia uses in onStart, which follows onCreateView.
        enableImageZoomFeatureIfNeeded();
        initViewForPosition(mRoomPosition, mRoomCount, v);
        return v;
    }

    /**
     * True only when the host is a TourActivity, the directions feature flag is on, and the host
     * reports that the tour uses Google Maps.
     */
    private boolean shouldShowDirectionsControl() {
        return activity instanceof TourActivity && getResources().getBoolean(R.bool.enable_directions_feature)
                && ((TourActivity) activity).isGoogleMapEnabledTour();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileLog.d(TAG, "onDestroy called for mRoomPosition " + mRoomPosition);
        // Clearing the drawable and the Glide request releases the bitmap for this page. It is
        // skipped once the activity is already destroyed.
        if (mImageView != null && !activity.isDestroyed()) {
            mImageView.setImageDrawable(null);
            mGlideHelper.clear(mImageView);
        }

        // stop playback and release resources
        savePlayerState();
        releasePlayer();
    }

    @Override
    public void onStart() {
        super.onStart();
        // loadMedia returns at once if a player already exists, so a restart does not create a
        // second player.
        loadMedia();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only video rooms pause here. Audio rooms keep their player, and their play state, across
        // pause.
        if (mRoom != null && isVideoPath(mRoom.getAudioPath())) {
            // hide controls without any animation
            if (mMediaPlayerView != null) {
                mMediaPlayerView.hideController();
            }
            pauseMedia();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FileLog.d(TAG, "onResume called for mRoomPosition " + mRoomPosition);
        // Re-enables the transcript shortcut that onClick turns off after one use.
        visitTranscript = true;
        if (mRoom != null && isVideoPath(mRoom.getAudioPath())) {
            resumeMedia();
            if (mMediaPlayerView != null) {
                mMediaPlayerView.showController();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Video players are released on stop after their state is saved, and onStart rebuilds them
        // through loadMedia. Audio players survive until onDestroy or losingVisibility.
        if (mRoom != null && isVideoPath(mRoom.getAudioPath())) {
            savePlayerState();
            releasePlayer();
        }
    }

    /**
     * With stopAudio true the player is paused whatever the selection. With false, play-when-ready
     * flips only when the host reports this room as selected, so pages that are not showing never
     * start sound. Nothing happens while no player exists.
     */
    public void toggleAudioPlayback(boolean stopAudio) {
        if (mMediaPlayer != null) {
            if (stopAudio) {
                Log.d(TAG, "toggleAudioPlayback stop audio without validating stop selection or audio play status");
                mMediaPlayer.setPlayWhenReady(false);
            } else {
                if (mCallback != null && mCallback.isRoomSelected(mRoom.getRoomNumber())) {
                    mMediaPlayer.setPlayWhenReady(!mMediaPlayer.getPlayWhenReady());
                } else {
                    Log.d(TAG, "toggleAudioPlayback not needed for this room as it is not selected" + mRoom.getRoomNumber());
                }
            }
        }
    }

    /**
     * Zoom needs the resource flag, a non-null image path, and a path not ending in "gif". For
     * example "hall.gif" hides the button, while "hall.jpg" shows it when the flag is on.
     */
    private void enableImageZoomFeatureIfNeeded() {
        String imagePath = mRoom != null ? mRoom.getImagePath() : null;
        boolean enableImageZoom = getResources().getBoolean(R.bool.enable_image_zoom_feature)
                && imagePath != null && !imagePath.endsWith("gif");

        if (mEnlargeImageButton != null) {
            if (enableImageZoom) {
                mEnlargeImageButton.setOnClickListener(this);
                mEnlargeImageButton.setVisibility(View.VISIBLE);
            } else {
                mEnlargeImageButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The helper is built from the fragment's context. The display metrics give the full screen
     * size, which loadImageIntoView later uses as the decode size for the room image.
     */
    public void initGlide() {
        mGlideHelper = new GlideHelper(mContext.getContext());

        DisplayMetrics metrics = new DisplayMetrics();
        if (activity != null) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            mExpectedHeight = metrics.heightPixels;
            mExpectedWidth = metrics.widthPixels;
        }
    }

    /**
     * Shows the progress spinner, then asks GlideHelper for the local image with a placeholder
     * drawable. Both listener callbacks hide the spinner and return false, so Glide still applies
     * the loaded image or its failure handling to the view.
     */
    public void loadImageIntoView(final String roomImageUrl, final ImageView imageRoomView, final int profilePictureImageViewWidth, final int profilePictureImageViewHeight) {

        if (mImageLoader != null) {
            mImageLoader.setVisibility(View.VISIBLE);
        }
        mGlideHelper.loadLocalThumbnailBitmap(roomImageUrl, imageRoomView, profilePictureImageViewWidth, profilePictureImageViewHeight, R.drawable.default_picture_nothumb, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                if (mImageLoader != null) {
                    mImageLoader.setVisibility(View.GONE);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (mImageLoader != null) {
                    mImageLoader.setVisibility(View.GONE);
                }
                return false;
            }
        });

    }

    @Override
    public void onClick(final View v) {
        final int viewId = v.getId();
        // The more menu opens the transcript only once per resume, guarded by visitTranscript.
        if (viewId == R.id.more_menu_button) {
            if (visitTranscript) {
                visitTranscript = false;
                ((TourActivity) activity).showTranscript();
            }

        } else if (viewId == R.id.enlarge_button) {
            onMediaSurfaceClicked();
        } else if (viewId == R.id.directions_button) {
            // When the host offers turn-by-turn navigation, the in-app map is opened in directions
            // mode. Otherwise, after a location permission check, an external maps app is used.
            if (activity instanceof TourActivity && ((TourActivity) activity).isTurnByTurnNavigationEnabled()) {
                goToFloorMap(true, true);
            } else {
                checkPermissionAndGoToDirections();
            }
        } else if (viewId == R.id.tour_navigation_back_button) {
            // The back button doubles as a floor-list button. When its text equals the floor-list
            // label, it opens the list view of the floor map instead of going back.
            if (TextUtils.equals(getResources().getString(R.string.navigation_bar_floorlist_button_text), mBackButton.getText())) {
                goToFloorMap(false, false);
            } else {
                activity.onBackPressed();
            }
        } else if (viewId == R.id.tour_navigation_floormap_button) {
            visitTranscript = false;
            onFloorMapButtonClick(mTourNavigationFloorMap.getText().toString());
        } else if (viewId == R.id.tour_navigation_floor_list_image_button) {
            goToFloorMap(false, false);
        } else if (viewId == R.id.tour_navigation_map_button) {
            goToFloorMap(true, false);
        } else if (viewId == R.id.tour_room_next_button) {
            // The next button's action follows its text, as set by initViewForPosition: the
            // buy-tour label starts purchase, the feedback label opens app feedback, and any room
            // title moves to the next stop.
            if (!TextUtils.isEmpty(mTourNext.getText()) && TextUtils.equals(mTourNext.getText(), getResources().getText(R.string.buy_tour))) {
                ((TourActivity) activity).launchBuyTourFlow(true);
            } else if (!TextUtils.isEmpty(mTourNext.getText()) && TextUtils.equals(mTourNext.getText(), getResources().getText(R.string.app_feedback_button_title))) {
                ((TourActivity) activity).goToAppFeedback();
            } else {
                ((TourActivity) activity).goToNextRoom();
            }
        } else if (viewId == R.id.tour_room_previous_button) {
            ((TourActivity) activity).goToPreviousRoom();
        } else if (viewId == R.id.tour_next_room_audio) {
            ((TourActivity) activity).playNextRoom();
        } else if (viewId == R.id.tour_browse_substops_button) {
            visitTranscript = false;
            ((TourActivity) activity).goToSubstops(mRoom.getRoomNumber());
        }
    }

    /**
     * Whether the room's audio path is a video decides the action: videos open the full-screen
     * player and images open the zoom view.
     */
    private void onMediaSurfaceClicked() {
        if (!isVideoPath(mRoom.getAudioPath())) {
            displayImageZoomView();
        } else {
            openFullScreenVideoPlayer();
        }
    }

    private void initVideoView(final View v, final boolean isVisible) {
        mMediaPlayerView = v.findViewById(R.id.tour_video_view);
        // RESIZE_MODE_FIT keeps the whole video frame visible inside the view.
        mMediaPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        updateVideoViewVisibility(isVisible);
    }

    private void initMediaController(final View v) {
        mediaController = v.findViewById(R.id.controls);

        final LinearLayout mediaBar = v.findViewById(R.id.media_controller);
        // Layouts without the media bar keep the controller as inflated and get no dispatcher.
        if (mediaBar == null) {
            return;
        }

        final AssetManagerUtil assetManagerUtil = new AssetManagerUtil(mContext.getActivity());
        // If the room's audio file is not found by AssetManagerUtil, the whole bar is hidden and
        // no dispatcher is installed.
        if (!assetManagerUtil.exists(mRoom.getAudioPath())) {
            mediaBar.setVisibility(View.GONE);
            return;
        }

        mediaBar.setVisibility(View.VISIBLE);

        if (mediaController != null) {
            mediaController.setVisibility(View.VISIBLE);
            // The custom dispatcher lets a play press also run manageSubStopAudio before playback
            // starts.
            mediaController.setControlDispatcher(new PlayerControlDispatcher());
        }
    }

    private void updateVideoViewVisibility(final boolean isVisible) {
        final int videoViewVisibility = isVisible ? View.VISIBLE : View.GONE;

        if (mMediaPlayerView != null) {
            mMediaPlayerView.setVisibility(videoViewVisibility);
        }
    }

    private void displayImageZoomView() {
        // Zoom needs a non-empty image path without ".gif", a TourActivity host and an inflated
        // image view. Otherwise the click is ignored.
        if (mRoom != null && !TextUtils.isEmpty(mRoom.getImagePath()) && activity instanceof TourActivity && !mRoom.getImagePath().contains(".gif")) {
            if (mImageView != null) {
                ((TourActivity) activity).enlargeImageView(mImageView, mRoom);
            }

        }
    }

    private void openFullScreenVideoPlayer() {

        // The orientation is fixed to NOSENSOR before the room checks, so it changes even when the
        // method then returns without opening the player.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        if (mRoom == null || !isVideoPath(mRoom.getAudioPath())) {
            return;
        }

        final Intent intent = new Intent(activity, MediaPlayerActivity.class);
        intent.putExtra("extra_media_url", mRoom.getAudioPath());
        // Saving first makes the extras carry the live position and play flag, so the full-screen
        // player starts where the inline one was.
        savePlayerState();
        intent.putExtra("extra_media_playback_position", mMediaPlayerLastPosition);
        intent.putExtra("extra_media_is_playing", mMediaPlayerIsPlaying);
        // Request code 100 is the one onActivityResult matches to take back the position or a
        // request to open the floor map.
        startActivityForResult(intent, 100);
    }

    private void updateAudioViewVisibility(final boolean isVisible) {
        final int audioViewVisibility = isVisible ? View.VISIBLE : View.GONE;
        if (mImageView != null) {
            mImageView.setVisibility(audioViewVisibility);
        }
    }

    private void initAudioView(final View v, final boolean isVisible) {
        final int audioViewVisibility = isVisible ? View.VISIBLE : View.GONE;
        mImageView = v.findViewById(R.id.imageView);
        if (mImageView != null) {
            mImageView.setVisibility(audioViewVisibility);
            // Tapping the room image opens the same zoom view as the enlarge button.
            mImageView.setOnClickListener(v1 -> {
                displayImageZoomView();

            });

            // The image is only decoded for rooms shown as images; video rooms pass false and skip
            // the load.
            if (mRoom != null && isVisible) {
                loadImageIntoView(mRoom.getImagePath(), mImageView, mExpectedWidth, mExpectedHeight);
            }

        }
        mImageLoader = v.findViewById(R.id.loading);
    }

    public void onFloorMapButtonClick(final String buttonLabel) {
        // A label equal to the illustrator text opens the illustrators screen. Any other label
        // opens the floor map, in map or list form as set by the lands-on-floor-map resource flag.
        if (TextUtils.equals(getResources().getString(R.string.navigation_bar_illustrator_button_text), buttonLabel)) {
            ((TourActivity) activity).onIllustratorsButtonClick();
        } else {
            goToFloorMap(getResources().getBoolean(R.bool.enable_lands_on_floor_map_screen), false);
        }
    }

    /**
     * Used after playback ends or after the full-screen player asks for it. It matches the
     * two-argument version, with map mode taken from the resource flag and no directions.
     */
    protected void goToFloorMap() {
        mNavigateToMap = false;
        if (isVisible() && activity instanceof TourActivity) {
            final String roomNumberFocus = ((TourActivity) activity).getSelectedRoomNumber();
            if (mRoom != null && !TextUtils.isEmpty(roomNumberFocus) && roomNumberFocus.equals(mRoom.getRoomNumber())) {
                ((TourActivity) activity).goToFloorMap(mRoom.getFloorName(), mRoom.getFloorNumber(), getResources().getBoolean(R.bool.enable_lands_on_floor_map_screen), false);
            }
        }
    }

    protected void goToFloorMap(final boolean goToMap, final boolean navigateToDirections) {
        mNavigateToMap = false;
        // Acts only while the fragment is visible and the host's selected room number equals this
        // room's number. Off-screen pages therefore never navigate, though mNavigateToMap is
        // cleared anyway.
        if (isVisible() && activity instanceof TourActivity) {
            final String roomNumberFocus = ((TourActivity) activity).getSelectedRoomNumber();
            if (mRoom != null && !TextUtils.isEmpty(roomNumberFocus) && roomNumberFocus.equals(mRoom.getRoomNumber())) {
                ((TourActivity) activity).goToFloorMap(mRoom.getFloorName(), mRoom.getFloorNumber(), goToMap, navigateToDirections);
            }
        }
    }

    /**
     * Called when play is pressed. It logs a tracking event with the room number and lets the host
     * decide what happens to sub-stop audio.
     */
    public void manageSubStopAudio() {
        if (activity instanceof TourActivity) {
            ((TourActivity) activity).sendClickEventTracking("Toggle Main Audio", mRoom.getRoomNumber());
            ((TourActivity) activity).manageAudioPlaybackForSubStop();
        }
    }

    public void initViewForPosition(final int position, final int roomCount, final View v) {
        // Positions outside 0 to roomCount-1, including INVALID_POSITION with a count of 0, leave
        // the navigation views as inflated.
        if (position < 0 || position >= roomCount) {
            return;
        }


        managerAudioBarVisibility(mRoom);
        // An empty previous title removes both icon and text, so the first stop shows an empty
        // previous button.
        if (TextUtils.isEmpty(mRoomPreviousTitle)) {
            mTourPrevious.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            mTourPrevious.setText(null);
        } else {
            mTourPrevious.setCompoundDrawablesWithIntrinsicBounds(
                    ResourcesCompat.getDrawable(getResources(), R.drawable.icon_nevigation_previous, null), null, null, null);
            mTourPrevious.setText(String.valueOf(mRoomPreviousTitle));
        }


        // For tour type 1 the last stop's next button becomes "buy tour". Otherwise a missing next
        // title turns it into the feedback button, and any title shows that title with 5 pixels of
        // icon padding.
        if (mTourType == 1 && position == (mRoomCount - 1)) {
            mTourNext.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(getResources(), R.drawable.icon_nevigation_next, null), null);
            mTourNext.setText(getResources().getString(R.string.buy_tour));
        } else {
            if (TextUtils.isEmpty(mRoomNextTitle)) {
                mTourNext.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(getResources(), R.drawable.icon_nevigation_next, null), null);
                mTourNext.setText(getResources().getString(R.string.app_feedback_button_title));
                mTourNext.setCompoundDrawablePadding(0);
            } else {
                mTourNext.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(getResources(), R.drawable.icon_nevigation_next, null), null);
                mTourNext.setText(String.valueOf(mRoomNextTitle));
                mTourNext.setCompoundDrawablePadding(5);
            }
        }

        if (mRoom != null) {
            final String floorName = mRoom.getFloorName();

            //Set bottom margin of image
            final View tour_footer = v.findViewById(R.id.tour_footer);
            // The footer's minimum height is the footer margin plus the sliding-up icon's minimum
            // height. For example a 48 px margin and a 24 px icon give 72 px, which leaves room
            // for the sub-stops button.
            int drawablePadding = 0;
            Drawable iconSlidingUp = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_sliding_up, null);
            if (iconSlidingUp != null) {
                drawablePadding = iconSlidingUp.getMinimumHeight();
            }
            tour_footer.setMinimumHeight((int) getResources().getDimension(R.dimen.tour_screen_footer_margin) + drawablePadding);

            // The sub-stops button only appears, and is only clickable, when the room has
            // sub-stops. Its text falls back to the generic "more" label when the room gives none.
            if (mRoom.getSubstops() != null && !mRoom.getSubstops().isEmpty()) {
                mShowSubStops.setBackgroundResource(R.drawable.icon_sliding_up);
                mShowSubStops.setClickable(true);
                mShowSubStops.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mRoom.getSubstopText())) {
                    mShowSubStops.setText(getResources().getString(R.string.navigation_bar_more_button_text));
                } else {
                    mShowSubStops.setText(mRoom.getSubstopText());
                }
            } else {
                mShowSubStops.setBackgroundResource(0);
                mShowSubStops.setClickable(false);
                mShowSubStops.setVisibility(View.GONE);
            }
            // A floor named "Today" in any letter case gives an empty title.
            if (floorName.equalsIgnoreCase("Today")) {
                mTourTitle.setText("");
            } else {
                if (!TextUtils.isEmpty(mRoom.getFloorName())) {
                    // With the line-break feature on, only the part before the first "-" is shown.
                    // For example "Main Floor-East Wing" becomes "Main Floor".
                    if (getResources().getBoolean(R.bool.enable_line_break_feature)) {
                        final String[] list = mRoom.getFloorName().split("-");
                        if (list.length >= 1) {
                            mTourTitle.setText(list[0]);
                        } else {
                            mTourTitle.setText(mRoom.getFloorName());
                        }
                    } else {
                        mTourTitle.setText(mRoom.getFloorName());
                    }
                } else {
                    mTourTitle.setText(mRoom.getFloorName());
                }
            }

            // Exactly one of the image view and the video view is made visible. The listener is
            // created here, so loadMedia, which runs in onStart, finds it ready.
            final boolean isVideoPath = isVideoPath(mRoom.getAudioPath());
            if (isVideoPath) {
                initAudioView(v, false);
                initVideoView(v, true);
            } else {
                initAudioView(v, true);
                initVideoView(v, false);
            }
            mediaPlayerListener = new MediaPlayerListener();
            initMediaController(v);
        }
    }

    /**
     * This is a substring test, so "tour.mp4" and any path containing "mp4" count as video, while
     * "tour.mp3" and null or empty paths do not.
     */
    private boolean isVideoPath(final String path) {
        return !TextUtils.isEmpty(path) && path.contains("mp4");
    }

    /**
     * Initializes the media player to play the current file.
     */
    private void loadMedia() {
        // An existing player means media is already loaded. Without a room there is nothing to
        // play.
        if (mRoom == null || mMediaPlayer != null) {
            return;
        }
        createMediaPlayer();
        if (!isVideoPath(mRoom.getAudioPath())) {
            //ensure that ExoVideo view is hidden and ExoAudio View is visible
            updateVideoViewVisibility(false);
            updateAudioViewVisibility(true);
            loadAudio();
        } else {
            //ensure that ExoVideo view is visible and ExoAudio View is hidden
            updateVideoViewVisibility(true);
            updateAudioViewVisibility(false);
            loadVideo();
        }
    }

    /**
     * Audio starts only for the selected room, and then with the saved play flag, so neighbouring
     * pages prepare silently. The seek restores the saved position.
     */
    private void loadAudio() {
        if (mediaPlayerListener != null) {
            mMediaPlayer.addListener(mediaPlayerListener);
        }
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(mRoom.getAudioPath()));
        mMediaPlayer.setMediaItem(mediaItem);
        mMediaPlayer.prepare();
        if (mCallback != null) {
            if (mCallback.isRoomSelected(mRoom.getRoomNumber())) {
                mMediaPlayer.setPlayWhenReady(mMediaPlayerIsPlaying);
            }
        }
        mMediaPlayer.seekTo(mMediaPlayerLastPosition);
    }

    /**
     * Video attaches the player to the view but never sets play-when-ready here. Starting it is
     * left to resumeMedia, gainVisibility or the controller.
     */
    private void loadVideo() {
        if (mediaPlayerListener != null) {
            mMediaPlayer.addListener(mediaPlayerListener);
        }
        mMediaPlayerView.setPlayer(mMediaPlayer);
        mMediaPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        Uri uri = Uri.parse(mRoom.getAudioPath());
        MediaItem mediaItem = MediaItem.fromUri(uri);
        mMediaPlayer.setMediaItem(mediaItem);
        mMediaPlayer.prepare();
        mMediaPlayer.seekTo(mMediaPlayerLastPosition);
    }

    private void createMediaPlayer() {
        // A new player is built on every call. When the media controller exists it is attached at
        // once so its buttons drive this instance.
        mMediaPlayer = new SimpleExoPlayer.Builder(activity).build();
        if (mediaController != null) {
            mediaController.setPlayer(mMediaPlayer);
        }
    }

    /**
     * Called as the page leaves view. State is saved before release, so a later gainVisibility
     * continues from the same position.
     */
    public void losingVisibility() {
        savePlayerState();
        releasePlayer();
    }

    public void gainVisibility() {
        loadMedia();
        // Playback is forced on only for the selected room and only when the host allows autoplay
        // for this position. The player was just created by loadMedia when none existed.
        if (mCallback != null && mCallback.isRoomSelected(mRoom.getRoomNumber())
                && mCallback.shouldAutoPlayAudio(mRoomPosition)) {
            Log.d(TAG, "gainVisibility calling setPlayWhenReady");
            mMediaPlayer.setPlayWhenReady(true);
        } else {
            Log.d(TAG, "gainVisibility not calling setPlayWhenReady");
        }
    }

    private void managerAudioBarVisibility(TMansionRoom room) {
        AssetManagerUtil assetManagerUtil = new AssetManagerUtil(activity.getApplicationContext());
        if (mediaController != null) {
            // The audio controller is shown only when the room's audio path is non-empty and
            // AssetManagerUtil finds the file.
            if (!TextUtils.isEmpty(room.getAudioPath()) && assetManagerUtil.exists(room.getAudioPath())) {
                mediaController.setVisibility(View.VISIBLE);
            } else {
                mediaController.setVisibility(View.GONE);
            }
        }
    }

    private void openUrlInBrowser(String url) {
        FileLog.d(TAG, "openUrlInBrowser " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private void showDirectionView(final TMansionRoom toRoom) {
        Location myLocation = null;
        if (activity instanceof TourActivity) {
            myLocation = ((TourActivity) activity).getCurrentLocation();
        }
        // Without a current location from the host, or without a target room, nothing opens.
        // Otherwise a Google Maps directions URL is built from the current coordinates to the
        // room's coordinates and offered through an app chooser.
        if (myLocation != null && toRoom != null) {
            FileLog.d(TAG, "showDirectionView for room : " + toRoom + " From Current Location :" + myLocation);
            final String url = "https://maps.google.com/maps?f=d&hl=en&saddr=" + myLocation.getLatitude() + "," + myLocation.getLongitude() + "&daddr=" + toRoom.getRoomLattitude() + "," + toRoom.getRoomLongitude();
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(Intent.createChooser(intent, "Select an application"));
        }
    }

    private void checkPermissionAndGoToDirections() {
        // Without the fine location permission, both fine and coarse are requested with code 105.
        // With it granted, startDirection is posted to run on the handler's thread.
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    105);
        } else {
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(activity, getResources().getString(R.string.location_permission_denial_message), Toast.LENGTH_LONG).show();
                return;
            }
            handler.post(startDirection);
        }
    }

    /**
     * Reads mRoom only when it runs, so it uses the room current at that moment.
     */
    private final Runnable startDirection = () -> {
        FileLog.d(TAG, " startDirection.run()");
        showDirectionView(mRoom);
    };

    private class MediaPlayerListener implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            FileLog.d(TAG, "onPlaybackStateChanged playbackState " + playbackState);
            String stateString;
            switch (playbackState) {
                case Player.STATE_IDLE:
                    stateString = "ExoPlayer.STATE_IDLE";
                    break;
                case Player.STATE_BUFFERING:
                    stateString = "ExoPlayer.STATE_BUFFERING";
                    break;
                case Player.STATE_READY:
                    stateString = "ExoPlayer.STATE_READY";
                    break;
                case Player.STATE_ENDED:
                    // On end, the page reports not playing, rebuilds the player from the start,
                    // then may jump to the floor map.
                    stateString = "ExoPlayer.STATE_ENDED";
                    // the release below drops the isPlaying change that follows this state
                    onIsPlayingChanged(false);
                    stopAndRestartPlayer();
                    checkAndGoToFloorMap();
                    break;
                default:
                    stateString = "UNKNOWN_STATE";
                    break;
            }

            Log.d(TAG, "changed state to " + stateString);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            FileLog.d(TAG, "onPlayWhenReadyChanged isPlaying - " + isPlaying);
            // Only the selected room reports its play state to the host, so neighbouring pages
            // never change the host's playing indicator.
            if (mCallback.isRoomSelected(mRoom.getRoomNumber())) {
                FileLog.d(TAG, "onPlayWhenReadyChanged for selected room isPlaying " + isPlaying);
                ((TourActivity) activity).setMediaPlaying(isPlaying);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            FileLog.d(TAG, "onPlayerError error - " + error.getMessage());
        }
    }

    class PlayerControlDispatcher extends DefaultControlDispatcher {
        @Override
        public boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady) {

            // Sub-stop audio handling runs only for play presses; pauses go straight to the
            // default dispatcher.
            if (playWhenReady) {
                manageSubStopAudio();
            }

            return super.dispatchSetPlayWhenReady(player, playWhenReady);
        }
    }

    public void pauseMedia() {
        if (mMediaPlayer != null) {
            // Only the selected room's player is paused; the others are left as they are.
            if (mCallback != null && mCallback.isRoomSelected(mRoom.getRoomNumber())) {
                mMediaPlayer.setPlayWhenReady(false);
            } else {
                Log.d(TAG, "pauseMedia not needed for this room as it is not selected" + mRoom.getRoomNumber());
            }
        }
    }

    public void resumeMedia() {
        if (mMediaPlayer != null) {
            if (mCallback != null && mCallback.isRoomSelected(mRoom.getRoomNumber())) {
                // The saved flag or the current flag is enough to play. For example saved false
                // and current true gives true, so resuming never pauses a playing player.
                final boolean playWhenReady = mMediaPlayerIsPlaying || mMediaPlayer.getPlayWhenReady();
                Log.d(TAG, "resumeMedia setPlayWhenReady to " + playWhenReady);
                mMediaPlayer.setPlayWhenReady(playWhenReady);
                return;
            }
        }
        Log.d(TAG, "resumeMedia not needed for this room as it is not selected" + mRoom.getRoomNumber());
    }

    public void releasePlayer() {
        // every page's player, selected or not
        if (mMediaPlayer != null) {
            mMediaPlayer.setPlayWhenReady(false);
            if (mediaPlayerListener != null) {
                mMediaPlayer.removeListener(mediaPlayerListener);
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            // Unhooking the view after release lets loadMedia attach a new player later. The field
            // being null is what lets loadMedia build again.
            mMediaPlayerView.setPlayer(null);
        }
    }

    private void savePlayerState() {
        if (mMediaPlayer == null) {
            return;
        }
        // Does nothing when no player exists, so saved values from an earlier player survive
        // repeated calls.
        mMediaPlayerIsPlaying = mMediaPlayer.getPlayWhenReady();
        mMediaPlayerLastPosition = mMediaPlayer.getCurrentPosition();
    }

    private void checkAndGoToFloorMap() {
        // Both this page's flag and the host's flag must allow it. A non-TourActivity host only
        // needs this page's flag.
        boolean canGoToFloorMap = mNavigateToMap;
        if (activity instanceof TourActivity) {
            canGoToFloorMap = canGoToFloorMap && (((TourActivity) activity).getNavigateToMap());
        }

        if (canGoToFloorMap) {
            goToFloorMap();
        }
    }

    private void stopAndRestartPlayer() {
        clearPlayerState();
        releasePlayer();
        // Clearing the state first makes the rebuilt player start paused at the initial position,
        // not resume the finished one.
        loadMedia(); // to have new media ready for the next time we click on play
    }

    private void clearPlayerState() {
        mMediaPlayerIsPlaying = false;
        mMediaPlayerLastPosition = -1L;
    }

    public void slideMenuToggle(final boolean isMenuVisible) {
        // Only video rooms react. Showing the menu reloads and may autoplay, while hiding it saves
        // and releases the player.
        if (mRoom != null && isVideoPath(mRoom.getAudioPath())) {
            if (isMenuVisible) {
                gainVisibility();
            } else {
                if (mRoom == null) {
                    return; // seems that you're leaving so no need to store anything in instance state
                }
                savePlayerState();
                releasePlayer();
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileLog.d(TAG, " onActivityResult called with requestCode " + requestCode + " resultCode " + resultCode + " data " + data);
        // Only results from the full-screen player (request 100) with OK and extras matter. The
        // result either asks for the floor map or returns a position and play flag that replace
        // the saved ones.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK
                && data != null && data.getExtras() != null) {
            final boolean shouldGoToFloorMap = data.getBooleanExtra("extra_navigate_to_map", false);
            if (shouldGoToFloorMap) {
                goToFloorMap();
            } else {
                mMediaPlayerIsPlaying = data.getBooleanExtra("extra_media_is_playing",
                        mMediaPlayerIsPlaying);
                mMediaPlayerLastPosition = data.getLongExtra("extra_media_playback_position",
                        mMediaPlayerLastPosition);
                // resumeMedia sets play-when-ready only for the selected room. The seek then moves
                // any existing player to the position returned from the full-screen player.
                resumeMedia();
                if (mMediaPlayer != null) {
                    mMediaPlayer.seekTo(mMediaPlayerLastPosition);
                }

            }
        }
    }

    public void setNavigateToMap(final boolean navigateToMap) {
        mNavigateToMap = navigateToMap;
    }

    /**
     * The host tells which room is currently selected, which gates every start, pause and toggle
     * of playback here. It also decides whether a position should autoplay.
     */
    public interface OnPlayAudioListener {
        boolean isRoomSelected(String roomNumber);

        boolean shouldAutoPlayAudio(int position);
    }
}
