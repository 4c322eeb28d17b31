/*
 * Runs a tour's stop screen: a ViewPager of ImageDetailFragment pages, one per room, plus launches
 * into the map, substop, transcript and feedback screens and handling of their results. onCreate
 * loads the tour or ride from the application's data using the mansion id and tour name extras,
 * and builds the room list. For demo tours that list keeps only the stop-available rooms. It then
 * wires the pager, the shared audio manager, the sliding menu, media-button handling, an
 * audio-pause receiver and, for map-enabled tours, the geofence tracker and a bound
 * ForegroundOnlyLocationService. Location and geofence callbacks move the pager to a room or
 * update a persisted "ongoingSetValue" that decides which rooms may trigger. Leaving goes through
 * an exit dialog, a background reload of mansion data and, depending on configuration, an
 * interstitial ad before finish.
 */
package com.belritix.smartmansions;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.displayingbitmaps.glide.GlideHelper;
import com.belritix.smartmansions.displayingbitmaps.ui.ImageDetailFragment;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.musicplayer.AudioManager;
import com.belritix.smartmansions.musicplayer.MusicPlayerListener;
import com.belritix.smartmansions.musicplayer.MusicService;
import com.belritix.smartmansions.rating.AppRating;
import com.belritix.smartmansions.service.GeofenceTrackerListener;
import com.belritix.smartmansions.service.TourGeofenceTracker;
import com.belritix.smartmansions.tools.ImagePagerAdapter;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.DistanceCalculatorHelper;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.NetworkUtils;
import com.belritix.smartmansions.utils.ShareUtils;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.actiontour.android.location.ForegroundOnlyLocationService;
import com.actiontour.android.media.receiver.MediaActionHelper;
import com.actiontour.android.media.receiver.MediaActionListener;
import com.actiontour.android.notification.NotificationsUtils;
import com.actiontour.android.ui.navigation.model.WayPointManagerImpl;
import com.akexorcist.googledirection.model.Step;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import javax.inject.Inject;

/**
 * TourActivity contains tour screens of a Mansion:
 * 1. Full screen view of tour rooms images with swipe navigation to go to other rooms of the Tour
 * 2. Navigation to the map screens
 */
public class TourActivity extends BaseActivity
        implements View.OnClickListener, GeofenceTrackerListener
        , ImageDetailFragment.OnPlayAudioListener, SlidingMenu.OnClosedListener, MediaActionListener, AppConstants {

    /**
     * Request code for the fine-location prompt raised by requestForegroundLocationPermission.
     * onRequestPermissionsResult matches it to retry startRetrievingLocation, so it must differ
     * from 105, which the map-launch permission request uses.
     */
    private static final int REQUEST_FOREGROUND_ONLY_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Used as the log tag, and as the screen and event name for instrumentation and tracking of
     * regular (non-demo) tours.
     */
    public static final String TAG = "TourView";
    /**
     * Screen and event name used instead of TAG when mTourType is 1, the demo tour.
     */
    public static final String DEMO_TAG = "DemoTourView";

    /**
     * Threshold in miles compared in onLocationChanged against the distance from the first room. A
     * user farther away than this gets the directions dialog.
     */
    public static final double FEET_1000_IN_MILES = 0.19;

    /**
     * Builds the email intent that goToAppFeedback uses when no feedback form URL is configured.
     */
    private ShareUtils mShareUtils;

    /**
     * Position of the displayed room within mRoomList, which for demo tours is the filtered list.
     * It is -1 until initTourData sets it to 0, is updated by onPageSelected, and is the base for
     * next and previous navigation.
     */
    private int mCurrentRoomIndex;
    /**
     * Room index in the unfiltered tour list, passed to the map and substop screens. For demo
     * tours it is translated through mRoomPositionMap, otherwise it copies mCurrentRoomIndex.
     */
    private int mAdapterRoomIndex;
    /**
     * Size of mRoomList, captured once in initTourData. initViewForPosition bounds-checks against
     * it, and it stays 0 when no room list was found.
     */
    private int mRoomCount;

    /**
     * Rooms backing the pager. It stays null when no tour or ride matched, and the pager, geofence
     * tracker and position handling are then skipped.
     */
    private ArrayList<TMansionRoom> mRoomList;
    /**
     * Room currently shown, set by initViewForPosition. It stays null until a valid position is
     * displayed, and startContextActivity and showTranscript bail out while it is null.
     */
    private TMansionRoom mRoom;
    /**
     * Cross points of the tour or ride. A non-empty list turns on set-value gating in
     * onGeofenceReached.
     */
    private ArrayList<TCrossPoint> mCrossPoints;

    private ImageButton mMenuButton;

    /**
     * Mansion id and tour name form the lookup key for the tour. They are saved and restored with
     * the instance state and forwarded to every child screen.
     */
    private String mMansionId;
    private String mTourName;
    /**
     * Filled only for demo tours: maps a room number to its position in the unfiltered tour list,
     * so a filtered pager position can be turned back into the full-list index.
     */
    private Hashtable<String, Integer> mRoomPositionMap;

    /**
     * initTourData sets at most one of mTour and mRide, depending on enable_ride_feature, and most
     * branches below test which one is present.
     */
    private TTour mTour = null;
    private TRide mRide = null;
    /**
     * A value of 1 marks a demo tour, which filters rooms and translates indices. Any other value
     * is handled as a regular tour.
     */
    private int mTourType = 0;
    /**
     * Reset to true on resume and on each geofence hit, and cleared when the map screen is opened.
     * Read through getNavigateToMap.
     */
    private boolean mNavigateToMap = true;
    /**
     * Carries a "start with navigation" request into the next map intent. goToFloorMap resets it
     * to false after building the intent, and the map screen's result can set it again.
     */
    private boolean startMapWithNavigation = false;
    /**
     * Created in initViewPager only when mRoomList is non-null, which is why every fragment lookup
     * checks it for null first.
     */
    ImagePagerAdapter pagerAdapter;
    private GlideHelper mGlideHelper;
    private ViewPager mViewPager;
    /**
     * Pager position used to fetch the cached ImageDetailFragment for media toggles, menu
     * notifications and room-number checks.
     */
    private int mCurrentItem = 0;

    // variables for Expand image animation
    private Animator mCurrentAnimator;
    /**
     * System short animation time, read in onCreate and used for both the zoom-in and zoom-out
     * animator sets.
     */
    private int mShortAnimationDuration;
    /**
     * Bounds of the thumbnail when zooming starts, in container coordinates. zoomOutImageView
     * animates X and Y back to its left and top.
     */
    Rect startBounds = new Rect();
    /**
     * Scale at which the expanded image covers the thumbnail. Zoom-in starts from it and zoom-out
     * returns to it.
     */
    float startScale;
    private ImageView mExpandableImageView;
    /**
     * Thumbnail hidden during a zoom. Back press and navigation pass it to zoomOutImageView so its
     * alpha is restored.
     */
    private View zoomImageView;
    /**
     * True from zoomImageFromThumb until zoomOutImageView starts. Back press, goToRoom and
     * goToFloorMap check it to collapse the expanded image first.
     */
    private boolean isZoomImage = false;
    /**
     * Set in initializeGeofenceTracker when cross points exist. While false, every room passes the
     * set-value check in onGeofenceReached.
     */
    private boolean isCrossPointFeatureEnabled = false;

    /**
     * True when the current page change came from a drag, next or previous. It is cleared by
     * programmatic navigation such as goToRoom and playNextRoom, and shouldAutoPlayAudio uses it
     * to pick a stricter autoplay rule.
     */
    private boolean isSwipeToOpen = false;

    /**
     * Handler created with the activity on the main thread. Runnables posted in onCreate and after
     * a permission grant therefore run on the main thread once the current callback returns.
     */
    private final Handler mActivityHandler = new Handler();
    @Inject
    protected SharedPreferencesManager sharedPreferencesManager;
    /**
     * Decides and records app rating prompts. tripped and doLogoutAndGoToAuthScreen use it.
     */
    private AppRating mAppRating;
    // variables for turn by turn navigation
    private boolean isGoogleMapEnabled;
    /**
     * "<room number> <room title>" label built in initViewForPosition and sent to the media
     * notification, the metadata broadcast and event tracking.
     */
    private String stopName;
    /**
     * Last location received. It stays null until the first onLocationChanged, and child fragments
     * read it through getCurrentLocation.
     */
    private Location mCurrentLocation;

    /**
     * Created in initDistanceHelper and used only to measure the distance to the first room.
     */
    private DistanceCalculatorHelper distanceCalculatorHelper;

    @Inject
    protected MediaActionHelper mediaActionHelper;
    /**
     * Chooses the pause or play drawable in the media notification. It changes only through
     * setMediaPlaying.
     */
    private boolean isMediaPlaying;
    /**
     * True while a SubstopActivity opened by goToSubstops is in front. onPause then drops
     * media-button listening and onResume restores it, so that screen can take the buttons.
     */
    private boolean isSubStopShowing = false;
    /**
     * Shared audio manager obtained from the application. onDestroy releases it through the
     * application and nulls it.
     */
    private AudioManager mAudioManager;

    //variables for AdMob ads
    private InterstitialAd mInterstitialAd;

    // receivers
    private AudioPauseReceiver audioPauseReceiver;

    // service for turn by turn navigation
    private ForegroundOnlyLocationService foregroundOnlyLocationService;
    // flag to decide to show the direction bubble.
    private boolean flagShowGoToDialog = true;

    /**
     * Passes R.string.app_name as the title to BaseActivity.
     */
    public TourActivity() {
        super(R.string.app_name);
    }

    /**
     * Passes R.string.app_name whatever titleRes is given.
     */
    public TourActivity(int titleRes) {
        super(R.string.app_name);
    }

    @Inject
    protected NotificationsUtils notificationsUtils;

    /**
     * Initialised with the room list and cross points in initializeGeofenceTracker. This activity
     * registers as its listener for map-enabled tours and removes itself in onDestroy.
     */
    @Inject
    protected TourGeofenceTracker tourGeofenceTracker;

    @Inject
    protected AssetManagerUtil assetManagerUtil;

    @Inject
    protected DialogFactory dialogFactory;

    /**
     * Whether {@link ForegroundOnlyLocationService} is currently bound.
     */
    private Boolean foregroundOnlyLocationServiceBound = false;

    /**
     * Whether the location permission was granted.
     */
    protected boolean mPermissionGranted = false;

    // Monitors the state of the connection to the service.
    private final ServiceConnection foregroundServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service is cast to its LocalBinder, so this connection only works for
            // ForegroundOnlyLocationService in this process.
            ForegroundOnlyLocationService.LocalBinder binder = (ForegroundOnlyLocationService.LocalBinder) service;
            foregroundOnlyLocationService = binder.getService();
            // Marked bound before subscribing, so onStart and the settings-success callback don't
            // bind a second time.
            foregroundOnlyLocationServiceBound = true;
            // Starts updates now that the service is available. Before this point
            // startRetrievingLocation would only log "Service Not Bound".
            startRetrievingLocation();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the reference on an unexpected disconnect so later calls don't use a dead
            // service.
            foregroundOnlyLocationService = null;
            foregroundOnlyLocationServiceBound = false;
        }
    };

    /**
     * BIND_AUTO_CREATE creates the service if needed, and the result arrives in
     * foregroundServiceConnection. Called from onStart, after location settings pass, and after
     * the settings resolution dialog returns.
     */
    private void bindLocationService() {
        bindService(new Intent(this, ForegroundOnlyLocationService.class), foregroundServiceConnection,
                Context.BIND_AUTO_CREATE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        ((SmartMansionApplication) getApplicationContext()).applicationComponent.inject(this);
        // Dependencies are injected just before this call, so the injected fields are set for the
        // rest of onCreate.
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        mShareUtils = new ShareUtils(getApplication());

        // Both indices start at -1, meaning "no room". They stay -1 if initTourData returns early
        // for missing keys.
        mCurrentRoomIndex = -1;
        mAdapterRoomIndex = -1;
        mPermissionGranted = false;

        // read arguments from intent creator
        initDataFromBundle(getIntent().getExtras());

        // Must run after the extras are read, because it looks the tour up by mMansionId and
        // mTourName. Everything below reads the mRoomList, mRoomCount and isGoogleMapEnabled
        // values it sets.
        initTourData();

        // Demo tours (type 1) are reported under DEMO_TAG so they are counted apart from regular
        // visits.
        if (mTourType == 1) {
            ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(DEMO_TAG);
        } else {
            ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG);
        }

        // A window feature must be requested before setContentView, so these two calls can't swap.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tour);

        // Lets the layout extend under the navigation bar area.
        findViewById(R.id.container).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        // Keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initialize view references
        mMenuButton = findViewById(R.id.action_bar_menu_button);
        // The menu button toggles the sliding menu when that feature is on, otherwise it acts as
        // back.
        mMenuButton.setOnClickListener(this);

        mViewPager = findViewById(R.id.tour_image_view);
        mExpandableImageView = findViewById(R.id.expanded_image);

        // Needs the injected preferences manager, so it can only be built after injection.
        mAppRating = new AppRating(this, sharedPreferencesManager);

        // initialize tour image and info view
        initializeBaseView();

        // Ads load only when the feature configuration allows them, which leaves mInterstitialAd
        // null otherwise.
        if (mFeatureConfiguration.isAdsEnabled()) {
            // initiate ADS service
            initializeAd();
        }

        // initiate Audio service
        initAudioManager();
        // Shows room 0 (set by initTourData) so the notification and tracking reflect the first
        // stop before any swipe.
        if (mRoomList != null && !mRoomList.isEmpty()) {

            // Guarded by the room-list check because initViewForPosition reads mRoomList directly.
            initViewForPosition(mCurrentRoomIndex, mRoomCount);
        }

        // initiate view pager to load tour images
        initViewPager();

        // initiate glide to load bitmap from URL
        initGlide();

        // if this tour has turn by turn waypoints file
        // then parse it and store directions into database.
        if (isTurnByTurnNavigationEnabled()) {
            // Removes any directions.json left from an earlier session before the new waypoints
            // are parsed.
            deleteDirectionJsonFile();
            // Posted rather than called inline, so the waypoint parsing runs after onCreate
            // returns instead of delaying the first frame.
            mActivityHandler.post(prepareWayPoints);
        }

        // if trigger navigation feature is on, then initialize the geofence tracker to trigger events
        // like room stop or cross point break
        // and register listener to listen location call backs for the same.
        if (isGoogleMapEnabled) {
            // The tracker is only set up with rooms to watch. It also starts the location-settings
            // check that leads to binding the location service.
            if (mRoomList != null && !mRoomList.isEmpty()) {
                initializeGeofenceTracker();
            }
        }

        // initiate distance/location helper for turn by turn navigation
        initDistanceHelper();

        // initiate sliding menu
        if (mFeatureConfiguration != null && mFeatureConfiguration.isSlidingMenuEnabled()) {

            // Inflates the menu container and fills it with MainMenuFragment under the tag
            // "mainMenuFragment".
            setBehindContentView(R.layout.menu_frame);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.menu_frame, new MainMenuFragment(), "mainMenuFragment")
                    .commit();
            // Touch mode NONE means the menu can't be opened by swiping over the content, only
            // through the menu button.
            if (getSlidingMenu() != null) {
                getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                getSlidingMenu().setOnClosedListener(this);
            }
        } else {
            // Without the sliding menu feature the swipe-open is still turned off, so the content
            // swipe stays with the ViewPager.
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }

        // Read once here and shared by both zoom animations.
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Registered here and unregistered in onDestroy, so the "pause_audio" broadcast is handled
        // for the whole life of the activity.
        registerAudioPauseReceiver();

        // Media-button listening starts here. onPause and onResume only toggle it around substop
        // screens, and onDestroy stops it.
        mediaActionHelper.startListeningToMediaAction(this);
        mediaActionHelper.registerMediaActionListener(this);
        // With any landing screen other than "Stop", the map screen is opened at once through the
        // posted mStartActivity, which runs after onCreate finishes.
        if (!isStopScreenLandingSupported()) {
            FileLog.d(TAG, "navigate to map screen with map navigation : " + isMapScreenLandingSupported());
            mActivityHandler.post(mStartActivity);
        } else {
            FileLog.d(TAG, "Stop landing configured do not navigate to maps");
        }
        // update global set value on the every tour open as 1
        setOngoingSetValue(1);
    }

    /**
     * Expects a non-null bundle. Its keys match those written by onSaveInstanceState and forwarded
     * to child screens, and TourType defaults to 0 (regular tour).
     */
    private void initDataFromBundle(Bundle arguments) {
        mMansionId = arguments.getString("extra_mansion_id");
        mTourName = arguments.getString("extra_mansion_tour_name");
        mTourType = arguments.getInt("TourType", 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the three lookup keys are saved; the room data is rebuilt from them.
        outState.putString("extra_mansion_id", mMansionId);
        outState.putString("extra_mansion_tour_name", mTourName);
        outState.putInt("TourType", mTourType);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only refreshes the key fields. The room list and indices stay as onCreate loaded them.
        initDataFromBundle(savedInstanceState);
    }

    /**
     * This method does the following :
     * 1. gets tour object from database using mansion name i.e. mansion id and tour name
     * 2. Loads tour rooms and cross points data from db (room information stores detail about
     * the tour rooms that needed to be rendered with transcript/audio/map on this screen)
     * 3. Set initial current room index and adapter room index
     */
    private void initTourData() {
        // Returns only when both keys are empty. The room list then stays null and both indices
        // stay -1.
        if (TextUtils.isEmpty(mMansionId) && TextUtils.isEmpty(mTourName)) {
            return;
        }

        // The ride feature flag decides the data source: the user's rides by name, or the
        // mansion's tours by id and name.
        if (getResources().getBoolean(R.bool.enable_ride_feature)) {
            //get selected tour
            mRide = ((SmartMansionApplication) getApplication()).getSmartMansionApp().getUser().findTourByName(mTourName);
            // An unknown ride name leaves mRoomList null, which disables the pager and geofencing.
            if (mRide != null) {
                mRoomList = mRide.getRoomList();
                isGoogleMapEnabled = mRide.isGoogleMapEnabled();
                mCrossPoints = mRide.getCrossPointList();
            } else {
                mRoomList = null;
            }
            // Cleared so code testing mTour never sees a stale tour in ride mode.
            mTour = null;

        } else {
            // get selected mansion and tour
            mTour = ((SmartMansionApplication) getApplication()).getSmartMansionApp().getMansion(mMansionId)
                    .findTourByName(mTourName);

            // A missing tour leaves mRoomList null and the other fields at their defaults.
            if (mTour != null) {
                // demo tours only show the rooms that have a stop available
                if (mTourType == 1) {
                    // Example: full list [A (Yes), B (No), C (yes)] gives the demo list [A, C] and
                    // the map {A→0, C→2}. Pager position 1 (C) then maps back to full index 2.
                    ArrayList<TMansionRoom> demoRoomList = new ArrayList<>();
                    mRoomList = mTour.getRoomList();
                    mRoomPositionMap = new Hashtable<String, Integer>();
                    for (int k = 0; k < mRoomList.size(); k++) {
                        TMansionRoom room = mRoomList.get(k);
                        String availableText = room.getRoomStopAvailableText();
                        // The match ignores case, so "YES" and "yes" both count. A null or any
                        // other text excludes the room.
                        if (availableText != null && availableText.equalsIgnoreCase("Yes")) {
                            FileLog.d("Add Room to demo list ", room.toString());
                            demoRoomList.add(room);
                            // Stores k, the index in the unfiltered list, keyed by room number.
                            // Duplicate room numbers would keep only the last index.
                            mRoomPositionMap.put(room.getRoomNumber(), k);
                        }
                    }
                    mRoomList = demoRoomList;

                } else {
                    mRoomList = mTour.getRoomList();
                }
                isGoogleMapEnabled = mTour.isGoogleMapEnabled();
                mCrossPoints = mTour.getCrossPointList();

                // Set only when a tour was found, so the ride field is never left alongside a
                // tour.
                mRide = null;
            }
        }

        // Both indices start at the first room even when no room list was found.
        mCurrentRoomIndex = 0;
        mAdapterRoomIndex = 0;

        if (mRoomList != null) {
            // When there is no room list the count stays at its field default of 0, so
            // initViewForPosition rejects every position.
            mRoomCount = mRoomList.size();
        }

    }

    // updates room list and cross points
    private void initializeGeofenceTracker() {
        // Cross points are optional, but the rooms are required, since there is nothing to watch
        // without them.
        if (mRoomList != null && !mRoomList.isEmpty()) {
            if (mCrossPoints != null && !mCrossPoints.isEmpty()) {
                isCrossPointFeatureEnabled = true;
            }
            // The tracker gets the same list the pager shows, so geofence positions line up with
            // pager positions.
            tourGeofenceTracker.init(mRoomList, mCrossPoints);
            // Registers only for map-enabled tours; onDestroy removes it under the same condition.
            if (isGoogleMapEnabled && tourGeofenceTracker != null) {
                tourGeofenceTracker.addListener(this);
            }

            // A successful settings check binds the location service. A resolvable failure shows
            // the system dialog, whose result under request code 1 binds it.
            checkLocationSettingsAndRequestIfNeeded();
        }
    }

    /**
     * An open zoom takes priority: the first back press collapses the image and a later one shows
     * the exit dialog.
     */
    @Override
    public void onBackPressed() {
        // if the image is zooming in , zoom out first
        if (isZoomImage) {
            zoomOutImageView(startScale, zoomImageView);
        } else {
            // otherwise show a popup asking for any exit confirmation
            showExitDialog();
        }
    }

    /**
     * Runs when leaving is confirmed: it stops substop audio, then starts the ReloadTask, whose
     * onPostExecute shows an ad or finishes the activity.
     */
    public void executeBackPress() {
        // stop processing the media if its already playing
        stopAudioPlaybackForSubstop();
        // important: before leaving the activity, update the mansion data in db.
        reloadDataFromDatabase();

        // The directions file is only written for tours with waypoints, so it is deleted under the
        // same check.
        if (isTurnByTurnNavigationEnabled()) {
            deleteDirectionJsonFile();
        }

        // the ReloadTask leaves the screen once the data is updated
        if (getResources().getBoolean(R.bool.enable_ride_feature)) {

            // For rides without AWS authentication, a download popup is launched from the
            // application context while the reload runs.
            if (!getResources().getBoolean(R.bool.enable_aws_authentication)) {

                DownloadToursPopupActivity.launchPopup(this.getApplicationContext());
            }
        }
    }
    /**
     * Checks if the waypoints file of this tour exists or not.
     */
    public boolean isTurnByTurnNavigationEnabled() {
        // Empty when no tour or ride is loaded, or when the loaded one has no path. Both cases
        // report false without touching the assets.
        final String wayPointsFilePath = getWayPointsFilePath();
        // Requires both a non-empty path and an existing asset at that path.
        return !TextUtils.isEmpty(wayPointsFilePath) && assetManagerUtil.exists(wayPointsFilePath);
    }

    /**
     * Public accessor for the hosted fragments; the flag comes from the loaded tour or ride.
     */
    public boolean isGoogleMapEnabledTour() {
        return isGoogleMapEnabled;
    }

    // returns the file path for the waypoints file
    private String getWayPointsFilePath() {
        // Defaults to "" so callers can rely on TextUtils.isEmpty instead of a null check.
        String wayPointsFilePath = "";
        if (getResources().getBoolean(R.bool.enable_ride_feature)) {

            if (mRide != null) {
                wayPointsFilePath = mRide.getWayPointsFilePath();
            }
        } else {
            if (mTour != null) {
                wayPointsFilePath = mTour.getWayPointsFilePath();
            }
        }

        return wayPointsFilePath;
    }


    /**
     * Does nothing for tours without map support or rooms. Without permission it asks for it, and
     * the request-code 34 result calls back here.
     */
    private void startRetrievingLocation() {

        if (isGoogleMapEnabled) {
            if (mRoomList != null && !mRoomList.isEmpty()) {
                if (foregroundPermissionApproved()) {
                    // The service can still be unbound when this runs after a permission grant. It
                    // then only logs, and onServiceConnected retries.
                    if (foregroundOnlyLocationService != null) {
                        foregroundOnlyLocationService.subscribeToLocationUpdates();

                    } else {
                        Log.d(TAG, "Service Not Bound");
                    }
                } else {
                    requestForegroundLocationPermission();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebinds on every start because onStop unbinds. The flag stops a second bind when the
        // settings callback already bound the service.
        if (!foregroundOnlyLocationServiceBound) {
            bindLocationService();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from any child screen allows the map to be opened automatically again, as read
        // by getNavigateToMap.
        mNavigateToMap = true;
        // Only when returning from substops is media-button listening restored, matching the
        // release done in onPause.
        if (isSubStopShowing) {
            Log.d(TAG, "startListeningToMediaAction after returning from subStop screen");
            mediaActionHelper.startListeningToMediaAction(this);
            mediaActionHelper.registerMediaActionListener(this);
        }

        // Cleared after each resume, so the next pause keeps listening unless goToSubstops sets it
        // again.
        isSubStopShowing = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving for substops hands the media buttons to that screen. Other pauses keep them with
        // this activity.
        if (isSubStopShowing) {
            Log.d(TAG, "stopListeningToMediaAction as subStop screen is showing");

            mediaActionHelper.unregisterMediaActionListener(this);
            mediaActionHelper.stopListeningToMediaAction(this);
        }
    }


    @Override
    protected void onStop() {

        // Unbinds to match the bind in onStart. The flag is cleared here because
        // onServiceDisconnected is not called for a deliberate unbind.
        if (foregroundOnlyLocationServiceBound) {
            unbindService(foregroundServiceConnection);
            foregroundOnlyLocationServiceBound = false;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clean-up follows: the listener, the progress dialog, audio, media buttons, the position
        // map, location updates, the notification and the receiver.
        super.onDestroy();
        if (isGoogleMapEnabled && tourGeofenceTracker != null) {
            tourGeofenceTracker.removeListener(this);
        }
        // dismiss the loading popup
        dialogFactory.dismissProgressDialog();
        // Stop any playing audio before the activity is destroyed
        stopAudioPlaybackForSubstop();

        // Releases the shared audio manager through the application and drops the local reference.
        if (mAudioManager != null) {
            ((SmartMansionApplication) getApplication()).releaseAudioManager();
            mAudioManager = null;
        }
        Log.d(TAG, "stopListeningToMediaAction as activity is about to destroy");

        // Listener removal comes before stopping, mirroring the order used in onPause.
        mediaActionHelper.unregisterMediaActionListener(this);
        mediaActionHelper.stopListeningToMediaAction(this);


        // cleaning up variables
        if (mRoomPositionMap != null) {
            mRoomPositionMap.clear();
            mRoomPositionMap = null;
        }

        // Unsubscribes through the service only if the reference is still held. onStop has already
        // unbound by now, but the reference stays unless the service disconnected.
        if (isGoogleMapEnabled && foregroundOnlyLocationService != null) {
            //Unsubscribe from location changes.
            foregroundOnlyLocationService.unsubscribeToLocationUpdates();
        }

        // Removes the media notification that notifyMediaStateUpdate keeps updating.
        notificationsUtils.cancelMediaNotification();

        // Pairs with the registration in onCreate.
        unregisterAudioPauseReceiver();
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        FileLog.d(TAG, "onClick for :" + viewId);
        // Only the menu button is handled. Other clicks are just logged.
        if (viewId == R.id.action_bar_menu_button) {
            if (mFeatureConfiguration.isSlidingMenuEnabled()) {
                // Passes the menu state read before the toggle to the current fragment, then
                // toggles.
                notifyFragmentForMenuToggle(getSlidingMenu() != null && getSlidingMenu().isMenuShowing());
                getSlidingMenu().toggle();

            } else {
                // Without the sliding menu the button acts like back, including the zoom check and
                // the exit dialog.
                onBackPressed();
            }

        }
    }

    @Override
    public void onClosed() {
        // Called when the sliding menu finishes closing, and always passes true to the current
        // fragment.
        notifyFragmentForMenuToggle(true);
    }

    private void notifyFragmentForMenuToggle(boolean menuShowing) {
        if (pagerAdapter == null) {
            return;
        }

        // getCachedItem can return null for a page not yet created, hence the null check.
        ImageDetailFragment currentDisplayedFragment = (ImageDetailFragment) pagerAdapter.getCachedItem(mCurrentItem);
        if (currentDisplayedFragment != null) {
            currentDisplayedFragment.slideMenuToggle(menuShowing);
        }

    }


    // Audio manages holds all the services to handle tour audio/room narration and Substop audio
    public void initAudioManager() {
        // Held until onDestroy releases it through the application.
        mAudioManager = ((SmartMansionApplication) getApplication()).getAudioManager();
    }

    // initiate view pager and attches on page change listener i.e. scrolling of view pager images event.
    private void initViewPager() {
        if (mRoomList != null) {
            // The adapter gets the tour type and mansion id along with the rooms, so each page can
            // build its own room view.
            pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mRoomList, mTourType, mMansionId);
            mViewPager.setAdapter(pagerAdapter);

            // Check the config to determine the scroll transformer to use.
            if (getResources().getBoolean(R.bool.enable_smooth_scroll_for_tour_room)) {
                // With enable_smooth_scroll_for_tour_room set, NoPageTransformer replaces the
                // default slide with its own per-page scroll offsets.
                mViewPager.setPageTransformer(false, new NoPageTransformer());
            }

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    //view pager is scrolling
                }

                @Override
                public void onPageSelected(int position) {
                    // Order matters below: audio stops and the old fragment is told it is hidden
                    // (looked up by the old mCurrentItem) before mCurrentItem moves to the new
                    // page.
                    FileLog.d(TAG, "onPageSelected called for position :" + position);
                    // remove any ongoing audio if any , when user scrolls in pageview pager
                    stopAudioPlaybackForSubstop();
                    // current fragement in view
                    ImageDetailFragment currentDisplayedFragment = (ImageDetailFragment) pagerAdapter.getCachedItem(mCurrentItem);

                    if (currentDisplayedFragment != null) {
                        // The outgoing page is notified first, using the position before the
                        // change.
                        currentDisplayedFragment.losingVisibility();
                    }
                    mCurrentItem = position;
                    // next fragment in view
                    currentDisplayedFragment = (ImageDetailFragment) pagerAdapter.getCachedItem(mCurrentItem);
                    if (currentDisplayedFragment != null) {

                        // Only then is the incoming page told it is visible.
                        currentDisplayedFragment.gainVisibility();
                    }

                    // Keeps the room index in step with the pager, so next and previous and the
                    // map launch start from the shown room.
                    mCurrentRoomIndex = position;
                    // Updates mRoom, the notification and tracking for the new room.
                    initViewForPosition(mCurrentRoomIndex, mRoomCount);
                    //  decide to show app rating dialogue
                    tripped();
                    // Swipe-open of the menu is turned off again after every page change.
                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                }

                @Override
                public void onPageScrollStateChanged(int state) {


                    // Only a user drag marks the change as a swipe. Programmatic setCurrentItem
                    // never enters the dragging state.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        Log.d(TAG, "onPageScrolled setting isSwipeToOpen = true");

                        isSwipeToOpen = true;
                    }
                }
            });

        }
    }

    /**
     * Stops the "substop_playback" service only while it is Playing or Preparing. A paused or
     * finished service is left registered, unlike stopAudioPlaybackForSubstop.
     */
    public void manageAudioPlaybackForSubStop() {

        MusicService substopService = mAudioManager.getService("substop_playback");


        if (substopService != null) {
            MusicPlayerListener.State playbackState = substopService.getState();

            // if playback is already playing in substop mode so it needs to be stopped
            if (playbackState == MusicPlayerListener.State.Playing || playbackState == MusicPlayerListener.State.Preparing) {
                // Stops, then destroys, then clears the substop index and unregisters, so the
                // manager no longer hands out the dead service.
                substopService.processStopRequest();
                substopService.destroy();
                mAudioManager.setSubstopIndex(-1);
                mAudioManager.removeService("substop_playback");
            }
        }
    }

    /**
     * Tears down substop audio whatever its state. The index reset and removal run even when no
     * service exists, so calling it twice causes no error.
     */
    public void stopAudioPlaybackForSubstop() {
        MusicService substopService = mAudioManager.getService("substop_playback");

        if (substopService != null) {
            // stop the playback
            substopService.processStopRequest();
            substopService.destroy();

        }

        // A substop index of -1 means no substop is playing.
        mAudioManager.setSubstopIndex(-1);
        mAudioManager.removeService("substop_playback");
    }

    /**
     * Positions outside 0..roomCount-1 are ignored. With a null room list the count is 0, so
     * nothing happens.
     */
    public void initViewForPosition(int position, int roomCount) {
        if (position >= 0 && position < roomCount) {
            mRoom = mRoomList.get(position);
            if (mRoom != null) {
                // Keeps mCurrentItem aligned, because the pager listener and the fragment lookups
                // read it.
                mCurrentItem = position;
                // Example: room number "12" and title "Library" give the stop name "12 Library".
                stopName = String.format("%s %s", mRoom.getRoomNumber(), mRoom.getRoomTitle()) ;
                FileLog.d(TAG, "goToRoom for room : " + mRoom.getRoomTitle() + " Autoplay Audio" + mRoom.getRoomAutoplayFeature());

                // Pushes the new stop name to the notification and the metadata broadcast before
                // tracking runs.
                notifyMediaStateUpdate();
                sendEventTracking(mTourType == 1 ? DEMO_TAG : TAG, stopName);
            }

        }
    }

    // launches substop activity
    public void goToSubstops(String selectedRoomNumber) {

        // Set before launching, so the following onPause releases the media buttons to the substop
        // screen.
        isSubStopShowing = true;
        FileLog.d(TAG, "showing substops for room - " + selectedRoomNumber + "isSubStopShowing " + isSubStopShowing);
        Intent intent = new Intent(this, SubstopActivity.class);

        if (mTourType == 1) {
            // Demo tours pass the full-list index, because the substop screen uses the unfiltered
            // room list. Example: demo position 1 (room C) sends 2.
            mAdapterRoomIndex = getActualRoomPositionForCurrentRoom(mRoom.getRoomNumber());
            intent.putExtra("SelectedRoom", mAdapterRoomIndex);
        } else {
            intent.putExtra("SelectedRoom", mCurrentRoomIndex);
        }
        intent.putExtra("extra_mansion_id", mMansionId);
        intent.putExtra("extra_mansion_tour_name", mTourName);

        // Request code 1002 routes the result to handleCancelResult in onActivityResult.
        startActivityForResult(intent, 1002);
    }

    // launches floor map activty
    public void goToFloorMap(String floorName, String floorNumber, boolean showMaps, boolean showNavigation) {
        // Public entry for map screens. It settles the full-list room index and clears transient
        // UI before picking the Google-map or image-map path.
        FileLog.d(TAG, "showing Floor Map for room - " + mAdapterRoomIndex);

        //Need to project current room index against Selected tour room.
        mNavigateToMap = false;

        // Opening the map is not a swipe, so autoplay on return follows the room's own flag.
        isSwipeToOpen = false;
        // Stored so the private goToFloorMap puts it in the intent and then resets it.
        startMapWithNavigation = showNavigation;

        // since this is demo tour, there is a mismatch in adapter index.
        // since the list is filtered on getting substop enabled rooms,
        // getting the source room index here.

        if (mTourType == 1) {
            // Demo tours translate the shown room back to its unfiltered index. Regular tours use
            // the pager index as is.
            mAdapterRoomIndex = getActualRoomPositionForCurrentRoom(mRoom.getRoomNumber());
        } else {
            mAdapterRoomIndex = mCurrentRoomIndex;
        }


        // stop any zoom activity if ongoing.
        if (isZoomImage) {
            // Collapses an open zoom so the image isn't left expanded when returning.
            zoomOutImageView(startScale, zoomImageView);
        }

        // finish substop activity and transcript activity if any is launched.
        finishTranscriptActivityIfNeeded();
        // Both helpers send the "finish_self" broadcast so open transcript or substop screens
        // close before the map appears.
        finishSubstopActivityIfNeeded();


        // Google-map tours go through a permission check first. Image-map tours open directly.
        if (isGoogleMapEnabled) {
            // check for location permission
            checkPermissionAndGoToFloorGoogleMap(mAdapterRoomIndex, floorName, floorNumber, showMaps);
        } else {
            // navigate to floor map screen and show the room
            goToFloorMap(mAdapterRoomIndex, floorName, floorNumber, showMaps);
        }

    }


    // checks if the location permission is available or not
    private void checkPermissionAndGoToFloorGoogleMap(int roomPosition, String floorName, String floorNumber, boolean showMaps) {

        // For Google-map tours, launching waits for fine location. When the 105 request is
        // granted, onRequestPermissionsResult posts mStartActivity to open the map again.
        if (isGoogleMapEnabled) {

            int permissionFineLocationCheckStatus =
                    ContextCompat
                            .checkSelfPermission(this,
                                    android.Manifest.permission.ACCESS_FINE_LOCATION);

            // Asks for both fine and coarse location under request code 105, and the map launch
            // waits for that result.
            if (permissionFineLocationCheckStatus != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest
                                .permission.ACCESS_COARSE_LOCATION}, 105);
            } else if (ContextCompat
                    .checkSelfPermission(this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED
            ) {
                Toast.makeText(this, getResources().getString(R.string.location_permission_denial_message), Toast.LENGTH_LONG).show();
            } else {
                // With permission granted, the map opens for the given full-list room index.
                goToFloorMap(roomPosition, floorName, floorNumber, showMaps);
            }
        } else {
            goToFloorMap(floorName, floorNumber, showMaps, startMapWithNavigation);
        }
    }


    // navigates to map  or floor map screen
    private void goToFloorMap(int roomPosition, String floorName, String floorNumber, boolean showMaps) {
        // Builds and starts the map intent. The target class and map-flag extra depend on the
        // Google-map flag and the advanced-map configuration.
        FileLog.d(TAG, "goToFloorMap for roomPosition - " + roomPosition);

        // List-only builds always force the maps flag on.
        if (getResources().getBoolean(R.bool.enable_list_only)) {
            showMaps = true;
        }
        Intent intent;
        // create intent to navigate to Map or Advanced map screen based on configuration.
        if (isGoogleMapEnabled) {
            // Google-map tours always use TourMapActivity. Image-map tours use it only when the
            // advanced map feature is on, otherwise FloorMapActivity with the "Map" key.
            intent = new Intent(this, TourMapActivity.class);
            intent.putExtra("ShowMaps", showMaps);
        } else {
            if (getResources().getBoolean(R.bool.enable_advance_map_feature)) {
                intent = new Intent(this, TourMapActivity.class);
                intent.putExtra("ShowMaps", showMaps);

            } else {
                intent = new Intent(this, FloorMapActivity.class);
                intent.putExtra("Map", showMaps);
            }

        }
        // Tells the map screen whether to draw a Google map or a floor image.
        intent.putExtra("MapType", isGoogleMapEnabled ? "google" : "image");
        intent.putExtra("SelectedRoom", roomPosition);
        intent.putExtra("SelectedFloor", floorNumber);
        intent.putExtra("SelectedFloorName", floorName);
        intent.putExtra("extra_mansion_id", mMansionId);
        intent.putExtra("extra_mansion_tour_name", mTourName);
        intent.putExtra("ShowNavigation", startMapWithNavigation);
        intent.putExtra("ShowTurnByTurnNavigation", isTurnByTurnNavigationEnabled());


        // The navigation request is used once: cleared as soon as it is in the intent.
        startMapWithNavigation = false;
        intent.putExtra("TourType", mTourType);

        // Skips the launch if the activity is already finishing, for example when a posted
        // runnable runs after exit began.
        if (!isFinishing()) {
            // Request code 1000 routes the map result to the room-navigation handling in
            // onActivityResult.
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // Request code 1 is the location-settings resolution started in checkLocationSettings.
            // The service is bound whatever the resultCode.
            case 1:

                FileLog.d(TAG, "REQUEST_CHECK_SETTINGS returned with result = " + resultCode
                        + "lets bind service to try and retrieve location");
                bindLocationService();

                break;

            case 1002:
            case 1001:
            case 1003:
                // Transcript (1001), substop (1002) and feedback (1003) screens can ask, through a
                // cancel result, for the exit dialog.
                if (resultCode == RESULT_CANCELED && data != null) {
                    handleCancelResult(data);
                }
                break;
            case 1000:

                // The returning fragment may open the map automatically again.
                enableAutoMapNavigationForFragment();
                if (resultCode == RESULT_OK) {


                    if (data != null) {

                        // The buy, switch and room choices are exclusive and checked in that
                        // order. Only the room choice keeps this screen open.
                        boolean hasUserAskedToBuyTour = data.getBooleanExtra("extra_tour_buy_command", false);
                        boolean hasUserAskedToSwitchTour = data.getBooleanExtra("extra_tour_switch_command", false);
                        startMapWithNavigation = data.getBooleanExtra("extra_navigation_data", false);

                        if (hasUserAskedToBuyTour) {
                            // Hands the buy request to the caller and finishes.
                            launchBuyTourFlow(true);
                        } else if (hasUserAskedToSwitchTour) {
                            // Passes the map's result data up with the current tour name and
                            // finishes.
                            switchTour(data);
                        } else {

                            // Without the extra, the current room is kept.
                            int roomIndexFromResult = data.getIntExtra("extra_room_position", mCurrentRoomIndex);

                            if (mTourType == 1) {
                                // The map returns a full-list index, which demo tours convert to a
                                // filtered position. Example: full index 2 (room C) becomes demo
                                // position 1, and a room missing from the demo list yields -1.
                                roomIndexFromResult = getAdapterRoomPosition(roomIndexFromResult);
                            }
                            if (mRoomList != null) {
                                // goToRoom ignores out-of-range indices, including -1, so an
                                // unknown room leaves the pager where it is.
                                goToRoom(roomIndexFromResult, !getUserOptForAutoNavigationToRoom());
                                return;
                            }

                            mViewPager.setCurrentItem(roomIndexFromResult, false);
                            return;
                        }
                    } else {
                        FileLog.d(TAG, "Result data null , remain in same room");
                    }
                } else {
                    if (resultCode == RESULT_CANCELED && data != null) {
                        handleCancelResult(data);
                    }
                }

                break;


            default:
                break;

        }
    }


    // this method checks the intent returned with cancel mode. if the result field says to show
    // exit dialog then shows and exit dialog.
    private void handleCancelResult(final Intent data) {
        // Only a true "extra_result_data" leads to the exit dialog; anything else is ignored.
        boolean result = data.getBooleanExtra("extra_result_data", false);
        if (result) {
            showExitDialog();
        }
    }


    /**
     * Only ride builds with a loaded ride pass its name to AppRating.handleLogout. Other cases
     * only log.
     */
    public void doLogoutAndGoToAuthScreen() {
        FileLog.d(TAG, "goToAuthScreen ");
        if (getResources().getBoolean(R.bool.enable_ride_feature)) {
            if (mRide != null) {
                mAppRating.handleLogout(mRide.getName());
            }
        }
    }

    // navigates to room whose index has come as parameter i.e. called from Geofence tracker while
    // handling geofence triggers. and also from onActivityResult.
    private void goToRoom(int roomPosition, final boolean shouldPlayMedia) {
        // Valid positions are 0..size-1 of the shown list. Anything else, or an empty list, does
        // nothing.
        if (mRoomList != null && !mRoomList.isEmpty() && roomPosition >= 0 && mRoomList.size() > roomPosition) {
            TMansionRoom room = mRoomList.get(roomPosition);

            FileLog.d(TAG, "goToRoom for room : " + room.getRoomTitle() + " Autoplay Audio" + room.getRoomAutoplayFeature());
            // zoom out if its already zoomed in.
            if (isZoomImage) {
                // Collapses an expanded image so the new room isn't hidden behind it.
                zoomOutImageView(startScale, zoomImageView);
            }

            // finish transcript activity and substop activity


            finishTranscriptActivityIfNeeded();
            // Closes transcript and substop screens through the shared "finish_self" broadcast
            // before switching rooms.
            finishSubstopActivityIfNeeded();

            FileLog.d(TAG, "goToRoom for room : " + room.getRoomTitle() + " Autoplay Audio" + shouldPlayMedia);
            // navigate to room on tour screen
            mViewPager.setCurrentItem(roomPosition, false);
            // Cleared after setCurrentItem, so the page switch counts as programmatic and autoplay
            // follows the room flag alone.
            isSwipeToOpen = false;
        }


    }

    // launches transcript activity
    public void showTranscript() {
        // Does nothing until a room has been shown. Request code 1001 lets a cancel result with
        // the exit flag show the exit dialog.
        FileLog.d(TAG, "showTranscript for room : " + mRoom);
        if (mRoom != null) {
            sendClickEventTracking("View Room Transcript", mRoom.getRoomNumber());
            TranscriptPopupActivity.launchPopupForResult(this, mRoom.getTranscript(), 1001);
        }
    }

    // Zoom image animation
    public void zoomImageFromThumb(final View thumbView, String imagePath) {
        // If there's an animation in progress, cancel it immediately and proceed with this one.

        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        // Cancelling fires onAnimationCancel, which clears mCurrentAnimator before the new set
        // replaces it.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        // Records the thumbnail so back press and navigation can reverse the zoom.
        isZoomImage = true;
        zoomImageView = thumbView;

        // Loads at full screen size, as measured in initGlide, so initGlide must have run first.
        loadImageIntoView(imagePath, mExpandableImageView, mExpectedWidth, mExpectedHeight);

        // scale to fit the screen dimension
        startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();

        // Both rectangles are moved by the container's global offset so they share the container's
        // coordinate space.
        thumbView.getGlobalVisibleRect(startBounds);
        findViewById(R.id.container)
                .getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // The wider-looking rectangle decides the axis. Example: container 1080x1920, thumbnail
        // 540x540. Ratio 0.5625 is not greater than 1.0, so the else branch gives startScale =
        // 540/1080 = 0.5, startHeight 960, delta (960-540)/8 = 52.5. The int top and bottom shrink
        // and grow by 52 after truncation.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 8;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 8;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        // The thumbnail is hidden while the expanded copy animates over it, and zoom-out restores
        // its alpha.
        thumbView.setAlpha(0f);
        mExpandableImageView.setVisibility(View.VISIBLE);

        // Pivot at the top-left, so scaling grows from the X and Y being animated rather than from
        // the centre.
        mExpandableImageView.setPivotX(0f);
        mExpandableImageView.setPivotY(0f);

        // Position and scale run together, from the thumbnail bounds and startScale to the
        // container bounds at scale 1.
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(mExpandableImageView, View.X,
                startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(mExpandableImageView, View.Y,
                        startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(mExpandableImageView, View.SCALE_X,
                        startScale, 1f))
                .with(ObjectAnimator.ofFloat(mExpandableImageView,
                        View.SCALE_Y, startScale, 1f));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Both end and cancel clear the reference, so a finished set is never cancelled
                // again.
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        set.start();
        // Stored after start so the next zoom or zoom-out can cancel it.
        mCurrentAnimator = set;
        // Copies the scale into the click listener. A later zoom overwrites startScale, but this
        // listener keeps the value for its own thumbnail.
        final float startScaleFinal = startScale;
        mExpandableImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomOutImageView(startScaleFinal, thumbView);
            }
        });
    }

    /**
     * Reverses the zoom to startBounds and the given scale, then hides the expanded view and shows
     * the thumbnail again when done.
     */
    private void zoomOutImageView(float startScaleFinal, final View thumbView) {
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        // Animate the four positioning/sizing properties in parallel,
        // back to their original values.
        AnimatorSet set = new AnimatorSet();
        // Only end values are given, so each property animates from its current value, which also
        // works when interrupting a zoom-in halfway.
        set.play(ObjectAnimator
                .ofFloat(mExpandableImageView, View.X, startBounds.left))
                .with(ObjectAnimator
                        .ofFloat(mExpandableImageView,
                                View.Y, startBounds.top))
                .with(ObjectAnimator
                        .ofFloat(mExpandableImageView,
                                View.SCALE_X, startScaleFinal))
                .with(ObjectAnimator
                        .ofFloat(mExpandableImageView,
                                View.SCALE_Y, startScaleFinal));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Reset on both end and cancel, so an interrupted zoom-out still restores the
                // thumbnail.
                thumbView.setAlpha(1f);
                mExpandableImageView.setVisibility(View.GONE);
                mCurrentAnimator = null;
                // reset the touch mode of the sliding menu
                if (mFeatureConfiguration != null && mFeatureConfiguration.isSlidingMenuEnabled()) {

                    // Both branches set touch mode NONE, so the menu swipe stays off after a zoom.
                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                } else {

                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                thumbView.setAlpha(1f);
                mExpandableImageView.setVisibility(View.GONE);
                mCurrentAnimator = null;

                // reset the touch mode of the sliding menu
                if (mFeatureConfiguration != null && mFeatureConfiguration.isSlidingMenuEnabled()) {

                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                } else {

                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                }
            }
        });
        set.start();
        mCurrentAnimator = set;
        // Set false at once, before the animation ends, so a second back press in the meantime
        // shows the exit dialog instead of zooming again.
        isZoomImage = false;
    }

    // called on expand image click event from image detail fragment
    public void enlargeImageView(ImageView imageView, TMansionRoom room) {
        // Logs the enlarge event with the room number, then zooms from the fragment's image.
        sendClickEventTracking("Enlarge Room Image", room.getRoomNumber());


        zoomImageFromThumb(imageView, room.getImagePath());
    }


    public void goToNextRoom() {
        this.isSwipeToOpen = true;
        // ViewPager clamps the index to its pages, so at the last room "next" stays put. Marked as
        // a swipe, so the global autoplay setting also applies.
        this.mViewPager.setCurrentItem(this.mCurrentRoomIndex + 1, false);
    }

    public void goToPreviousRoom() {
        this.isSwipeToOpen = true;
        // At the first room the index -1 clamps to 0.
        this.mViewPager.setCurrentItem(this.mCurrentRoomIndex - 1, false);
    }

    // navigates to next room CTA. and start playing next room audio
    public void playNextRoom() {
        // Unlike goToNextRoom this is not marked as a swipe, so the next room autoplays whenever
        // its own flag allows.
        sendClickEventTracking("Play Next Audio", mRoom.getRoomNumber());
        this.isSwipeToOpen = false;
        this.mViewPager.setCurrentItem(this.mCurrentRoomIndex + 1, false);
    }


    public void goToAppFeedback() {
        FileLog.d(TAG, "goToAppFeedback");
        sendClickEventTracking("AppFeedback", TAG);
        // A configured feedback form URL wins: FeedbackActivity opens and no email is prepared.
        if (!TextUtils.isEmpty(getResources().getString(R.string.feedback_form_url))) {
            goToAppFeedbackScreen();
            return;
        }
        Intent sendMailIntent = mShareUtils.sendEmail(getResources().getString(R.string.app_feedback_mail_to), getResources().getString(R.string.app_feedback_email_text), getResources().getString(R.string.app_feedback_subject_text));
        // sendEmail may return null, and then nothing is shown.
        if (sendMailIntent != null) {
            try {
                startActivity(Intent.createChooser(sendMailIntent, getResources().getString(R.string.app_feedback_title_text)));
                FileLog.i("Finished sending email...", "");
            } catch (ActivityNotFoundException ex) {
                // Creating the chooser does not fail here, but starting it can, when no app
                // handles the email intent.
                Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initDistanceHelper() {
        distanceCalculatorHelper = new DistanceCalculatorHelper();
    }


    // NOTE : this receiver method is called every time when location changes
    @Override
    public void onLocationChanged(Location location) {
        // Stored first, so getCurrentLocation stays fresh even when no dialog logic runs.
        mCurrentLocation = location;
        // once you are on the start location show the bubble
        if (isStopScreenLandingSupported()) {
            if (getResources().getBoolean(R.bool.show_direction_dialog)) {
                // Measures from the first room's stored latitude and longitude strings to the fix.
                // Example: 0.5 miles exceeds 0.19, so the directions dialog is considered.
                if (distanceCalculatorHelper.calculateDistanceInMiles(Double.valueOf(mRoomList.get(0).getRoomLattitude()),
                        Double.valueOf(mRoomList.get(0).getRoomLongitude()), location.getLatitude(), location.getLongitude()) > FEET_1000_IN_MILES) {
                    // The flag is cleared after the first far-away fix whether or not a dialog
                    // showed, so this check happens once per activity instance.
                    if (flagShowGoToDialog) {
                        if (mTour != null) {
                            // The preference key is "is_direction_dialog_cancelled " plus the tour
                            // or ride name, which lets each tour suppress the dialog on its own.
                            if (!sharedPreferencesManager.getBoolean("is_direction_dialog_cancelled " + mTour.getName(), false)) {
                                showGoToDirectionDialog(mRoomList.get(0));

                            }
                        } else if (mRide != null) {
                            if (!sharedPreferencesManager.getBoolean("is_direction_dialog_cancelled " + mRide.getName(), false)) {
                                showGoToDirectionDialog(mRoomList.get(0));

                            }
                        }
                        flagShowGoToDialog = false;
                    }
                }
            }

        }
    }


    /**
     * The dialog can't be dismissed by tapping outside. Both buttons store the suppression
     * preference, so each tour or ride name shows it at most once across sessions.
     */
    private void showGoToDirectionDialog(final TMansionRoom tMansionRoom) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TourActivity.this);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.popup_distance_text));
        builder.setPositiveButton(getString(R.string.popup_take_me_to_start), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Opens the route first, then records the choice.
                gotoLocationFromGoogleMaps(tMansionRoom);
                if (mTour != null) {
                    sharedPreferencesManager.putBoolean("is_direction_dialog_cancelled " + mTour.getName(), true);
                    // Calls apply, then commit, on the same manager.
                    sharedPreferencesManager.apply();
                    sharedPreferencesManager.commit();
                } else if (mRide != null) {
                    sharedPreferencesManager.putBoolean("is_direction_dialog_cancelled " + mRide.getName(), true);
                    sharedPreferencesManager.apply();
                    sharedPreferencesManager.commit();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.popup_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (mTour != null) {
                    sharedPreferencesManager.putBoolean("is_direction_dialog_cancelled " + mTour.getName(), true);
                    sharedPreferencesManager.apply();
                    sharedPreferencesManager.commit();
                } else if (mRide != null) {
                    sharedPreferencesManager.putBoolean("is_direction_dialog_cancelled " + mRide.getName(), true);
                    sharedPreferencesManager.apply();
                    sharedPreferencesManager.commit();
                }
                dialog.dismiss();

            }
        });
        builder.show();


    }


    // launch google map navigation to that location
    private void gotoLocationFromGoogleMaps(TMansionRoom currentRoom) {
        if (currentRoom != null) {
            // The daddr parameter sets the destination to the room's latitude,longitude, leaving
            // the start point to the handling app.
            String uri = "http://maps.google.com/maps?daddr=" + currentRoom.getRoomLattitude() + ","
                    + currentRoom.getRoomLongitude();
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(uri)
            );
            // A chooser lets the user pick any app that can show the maps URL.
            startActivity(Intent.createChooser(intent, "Select an application"));
        }
    }

    // this method is called by Child fragement to get instance of current location and
    // interested in knowing the distance of the user from a location
    public Location getCurrentLocation() {
        // Null until the first location update arrives.
        return mCurrentLocation;
    }


    // handler for GeofenceTrackerListener
    @Override
    public void onGeofenceReached(int geofencePosition) {

        FileLog.d(TAG, "onGeofenceReached called for position " + geofencePosition);
        // A geofence hit allows the map to open automatically again and counts as programmatic
        // navigation.
        mNavigateToMap = true;
        isSwipeToOpen = false;
        boolean shouldHandle = true;
        if (mRoomList != null) {

            // geofencePosition indexes mRoomList, the same list given to the tracker in
            // initializeGeofenceTracker.
            TMansionRoom room = mRoomList.get(geofencePosition);
            if (room != null) {
                int globalSetValue = getOngoingSetValue();
                FileLog.v(TAG, " onGeofenceReached for position :" + geofencePosition + " with room number " + room.getRoomNumber() + " & ongoing setValue: " + globalSetValue
                        + " room set value:" + room.getSetValue());

                // Without cross points every room passes. With them, the room's set value must
                // equal the stored ongoing value. Example: ongoing 2, room set 1 gives no
                // navigation.
                shouldHandle = !isCrossPointFeatureEnabled || globalSetValue == room.getSetValue();



                // canPlayStop belongs to the room. The play count goes up only when the room is
                // actually navigated to.
                if (room.canPlayStop() && shouldHandle) {
                    // update counter for room
                    room.setStopPlayCount(room.getStopPlayCount() + 1);
                    goToRoom(geofencePosition, true);
                }

            }

        }
    }

    private int getOngoingSetValue() {
        // Defaults to 1, the same value onCreate writes each time a tour opens.
        return sharedPreferencesManager.getInt("ongoingSetValue", 1);
    }

    private void setOngoingSetValue(final int toSet) {
        sharedPreferencesManager.putInt("ongoingSetValue", toSet);
        // commit writes synchronously and returns whether it succeeded; the result is only logged.
        boolean value = sharedPreferencesManager.commit();
        FileLog.d(TAG, "setOngoingSetValue updated to " + toSet + "with result " + value);
    }

    @Override
    public void onCrossPointReached(int geofencePosition) {
        FileLog.d(TAG, "onCrossPointReached called for position " + geofencePosition);
        if (mCrossPoints != null) {
            // geofencePosition indexes mCrossPoints, the list the tracker was initialised with.
            TCrossPoint crossPoint = mCrossPoints.get(geofencePosition);
            //handle cross point reached.
            // get the to set value
            try {
                // The cross point stores its target set as text. Example: "3" switches the ongoing
                // set to 3 when it was 1, and later room geofences must then carry set 3.
                int toSet = Integer.parseInt(crossPoint.getToSet());
                int overallSet = getOngoingSetValue();
                FileLog.d(TAG, "onCrossPointReached called with setValue :" + overallSet + " &toSet: " + toSet);
                // Writes and toasts only when the set actually changes, so repeated hits on the
                // same cross point cause no work.
                if (overallSet != toSet) {
                    // update global crosspoint toSet value
                    setOngoingSetValue(toSet);
                    Toast.makeText(this, String.format(Locale.ENGLISH, "Update in set value to %d", toSet), Toast.LENGTH_SHORT).show();
                }
            } catch (NumberFormatException nfe) {
                // Non-numeric text is logged and the ongoing set stays unchanged.
                FileLog.d(TAG, "NumberFormatException while handleCrossPointMarkerPosition" + nfe.getMessage());
            }
        }
    }

    // navigates to the map screen for the current room
    protected void startContextActivity() {
        // Opens the map screen for the shown room. Runs posted after onCreate when the landing
        // screen is not "Stop", and after the 105 permission grant.
        FileLog.d(TAG, "TourViewstartContextActivity");

        // "Map" and "Stop" landing both ask for the map view inside the map screen.
        final boolean goToMapScreen = isMapScreenLandingSupported();
        // Without a shown room (no rooms loaded) there is nothing to open.
        if (mRoom == null) {
            return;
        }

        if (mTourType == 1) {
            mAdapterRoomIndex = getActualRoomPositionForCurrentRoom(mRoom.getRoomNumber());
        }

        // The public overload recomputes mAdapterRoomIndex for demo tours anyway, then runs the
        // permission or direct path.
        goToFloorMap(mRoom.getFloorName(), mRoom.getFloorNumber(), goToMapScreen, startMapWithNavigation);


    }


    private void parseWayPointsAndStoreIntoDatabase() {
        // Reads the tour's waypoints file and stores the directions for its rooms. It runs on the
        // main thread through the posted prepareWayPoints.
        new WayPointManagerImpl(getApplicationContext()).initializeWayPointsDatabase(getWayPointsFilePath(), mRoomList);
    }


    public void finishTranscriptActivityIfNeeded() {
        // Sends the "finish_self" broadcast; any screen registered for that action receives it.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("finish_self");
        sendBroadcast(broadcastIntent);

    }

    /**
     * Sends the same "finish_self" broadcast as finishTranscriptActivityIfNeeded, so each call
     * reaches both kinds of screen.
     */
    public void finishSubstopActivityIfNeeded() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("finish_self");
        sendBroadcast(broadcastIntent);
    }


    /**
     * Posted, not called, so the map launch happens after the current lifecycle or permission
     * callback returns.
     */
    private final Runnable mStartActivity = () -> {
        FileLog.d(TAG, " mStartActivity.run()");
        startContextActivity();
    };

    /**
     * Posted from onCreate so waypoint parsing comes after directions.json has been deleted and
     * setup has finished.
     */
    private final Runnable prepareWayPoints = () -> {
        FileLog.d(TAG, " prepareWayPoints.run()");
        parseWayPointsAndStoreIntoDatabase();
    };


    /**
     * Registered for "pause_audio" in onCreate. A matching broadcast stops the current room's
     * audio through the displayed fragment.
     */
    class AudioPauseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive called for AudioPauseReceiver");
            // The action is checked again because the receiver is an ordinary BroadcastReceiver
            // and can be invoked with any intent.
            if (intent != null && "pause_audio".equals(intent.getAction())) {
                Log.d(TAG, "onReceive called with ACTION_PAUSE_STOP_AUDIO");
                // stop the audio playback of tour
                onToggleMediaPlayback(true);
            }
        }
    }

    /**
     * Returns the scanned tour data, plus the current tour name, to the caller as RESULT_OK and
     * closes. A null intent does nothing.
     */
    public void switchTour(final Intent qrData) {
        if (qrData != null) {
            qrData.putExtra("extra_mansion_tour_name", mTourName);
            setResult(RESULT_OK, qrData);
            finish();
        }
    }

    /**
     * Requires a loaded mTour. mTourName is replaced with the main tour's name before the result
     * goes back with the buy flag.
     */
    public void launchBuyTourFlow(boolean pressed) {
        FileLog.d(TAG,"buyTour button cliced , set result ok with boolean");
        mTourName = mTour.getMainTourName();
        Intent intent = new Intent();
        intent.putExtra("extra_tour_buy_command", pressed);
        intent.putExtra("extra_mansion_id", mMansionId);
        intent.putExtra("SelectedTour", mTourName);
        setResult(RESULT_OK, intent);
        finish();
    }

    // for demo tours returns original position corresponding to the adapter room number
    private int getActualRoomPositionForCurrentRoom(String currentAdapterRoomNumber) {
        int adjustedPosition = -1;
        if (mRoomPositionMap != null) {
            adjustedPosition = mRoomPositionMap.get(currentAdapterRoomNumber);
        }

        return adjustedPosition;
    }

    /**
     * since for demo tour in sync with room adapter, the room list is filtered but cursor still contains all the
     * rooms.
     */
    private int getAdapterRoomPosition(int adapterRoomPosition) {
        ArrayList<TMansionRoom> allRoomList = mTour.getRoomList();
        TMansionRoom tMansionRoom = allRoomList.get(adapterRoomPosition);

        return mRoomList.indexOf(tMansionRoom);
    }


    /*
     * AD SECTION USING ADMOB
     */
    private void initializeAd() {
        // Created only when ads are enabled, and the unit id comes from resources.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        // The request marks one device as a test device, so that device receives test ads.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                logEvent("Ad is loaded!");
            }

            @Override
            public void onAdClosed() {
                logEvent("Ad is closed!");
                // Closing the ad is what ends the tour screen on the ad path.
                finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The error code parameter is not included in the logged message.
                logEvent("Ad failed to load! error code: ");
            }

            @Override
            public void onAdLeftApplication() {
                logEvent("Ad left application!");
            }

            @Override
            public void onAdOpened() {
                logEvent("Ad is opened!");
            }
        });

        // Loads ahead of time, so an ad can be ready when the user leaves.
        mInterstitialAd.loadAd(adRequest);
    }

    private void logEvent(final String msg) {
        FileLog.d(TAG, msg);
    }

    private void showInterstitialAd() {
        // Shows the ad only with a network connection and a loaded ad. Otherwise it finishes at
        // once, and on the ad path onAdClosed finishes instead.
        if (NetworkUtils.checkNetworkConnection(this.getApplicationContext()) && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            finish();
        }
    }

    /**
     * Updates mansion data off the main thread while a progress dialog shows, then either shows
     * the interstitial or returns RESULT_OK and finishes.
     */
    private class ReloadTask extends AsyncTask {
        public ReloadTask() {
        }

        public ReloadTask(final boolean backPressed) {
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so the dialog appears first.
            showUpdateProgress(true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Handles updating mansion information into database.
            ((SmartMansionApplication) getApplication()).getSmartMansionApp().updateMansionData();
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            showUpdateProgress(false);
            // A google_ads_embedded value of 0 selects the interstitial path; any other value
            // finishes with RESULT_OK.
            if (getResources().getInteger(R.integer.google_ads_embedded) == 0) {
                showInterstitialAd();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }


    private void showUpdateProgress(final boolean show) {
        // No dialog factory means no progress dialog, and the reload still runs.
        if (dialogFactory == null) {
            return;
        }
        String pleaseWaitTitle = getResources().getString(R.string.please_wait);

        // The same call shows or hides, depending on show. The callback dismisses and cancels the
        // dialog it is given.
        dialogFactory.showProgressDialog(pleaseWaitTitle, show, this, dialog -> {
            dialog.dismiss();
            dialog.cancel();
        });
    }

    // back press updates the dbinformation first
    private void reloadDataFromDatabase() {
        // The boolean passed to the constructor is not used by ReloadTask.
        ReloadTask updateTask = new ReloadTask(true);
        updateTask.execute();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request 105 comes from the map launch: a grant retries it through mStartActivity, a
        // denial toasts.
        if (requestCode == 105) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPermissionGranted = true;
                // launch next activity

                mActivityHandler.post(mStartActivity);

            } else {
                mPermissionGranted = false;
                Toast.makeText(this, getResources().getString(R.string.location_permission_denial_message), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == REQUEST_FOREGROUND_ONLY_PERMISSIONS_REQUEST_CODE) {
            // Request 34 comes from startRetrievingLocation. A denial shows a rationale whose
            // button opens this app's system settings page.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRetrievingLocation();
            } else {

                dialogFactory.showPermissionRationaleDialog(getResources().getString(R.string.permission_rationale), this, getResources().getString(R.string.settings), view -> {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    // NEW_TASK starts the settings screen in its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                });
            }

        }
    }

    /**
     * popup for alerting for exit / go back of tour
     */
    private void showExitDialog() {
        // Inflated without a parent, so the layout's root parameters are ignored and the dialog
        // supplies the frame.
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.layout_warning_dialog_fragment, null);


        TextView textViewOk = view.findViewById(R.id.button3);
        TextView textViewCancel = view.findViewById(R.id.button2);
        TextView textViewTitle = view.findViewById(R.id.alertTitle);
        TextView textViewDescription = view.findViewById(R.id.message);

        // Buttons use the normal weight; title and message use bold.
        TypefaceUtils.setTypeFace(textViewOk, Typeface.NORMAL);
        TypefaceUtils.setTypeFace(textViewCancel, Typeface.NORMAL);
        TypefaceUtils.setTypeFace(textViewDescription, Typeface.BOLD);
        TypefaceUtils.setTypeFace(textViewTitle, Typeface.BOLD);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final Dialog alertDialog = builder.create();
        // Hides the platform title, since the inflated layout has its own title view.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        // The button2 view (textViewCancel) confirms leaving; the button3 view (textViewOk) only
        // closes the dialog.
        textViewOk.setOnClickListener(v -> {
            alertDialog.dismiss();
        });


        textViewCancel.setOnClickListener(v -> {
            alertDialog.dismiss();
            // Dismissed first, then the reload-and-exit flow starts.
            executeBackPress();
        });

        alertDialog.show();

    }

    public boolean getNavigateToMap() {
        // True only when no child screen is open since resume, the user has not opted into auto
        // room navigation, and the tour is map-enabled.
        return mNavigateToMap && !getUserOptForAutoNavigationToRoom() && isGoogleMapEnabled;
    }

    private boolean getUserOptForAutoNavigationToRoom() {

        boolean value = false;
        if (sharedPreferencesManager != null) {
            // Reads "user_opted", defaulting to false. Without a preferences manager the result is
            // also false.
            value = sharedPreferencesManager.getBoolean("user_opted", false);
        }
        return value;
    }


    /**
     * GLIDE SECTION
     */
    private int mExpectedHeight;
    /**
     * Screen size in pixels, set by initGlide and used as the target size for the expanded image.
     */
    private int mExpectedWidth;


    // Initiate Glide library
    public void initGlide() {
        // Measures the default display once, so the zoom loads at full-screen size. A later
        // rotation does not update these values.
        mGlideHelper = new GlideHelper(getApplicationContext());
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mExpectedHeight = metrics.heightPixels;
        mExpectedWidth = metrics.widthPixels;

    }

    public void loadImageIntoView(final String imageUrl, final ImageView imageView,
                                  final int expectedWidth, final int expectedHeight) {
        // Shows default_picture_nothumb in place of the image. Both listener methods return false,
        // so Glide keeps handling the result and the error on the target.
        mGlideHelper.loadLocalThumbnailBitmap(imageUrl, imageView, expectedWidth, expectedHeight, R.drawable.default_picture_nothumb, new RequestListener() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        });

    }

    /**
     * Decides to show the rating dialog
     */
    public void tripped() {
        FileLog.d(TAG, "Show rating dialog");
        // The ride flag decides which of mRide or mTour must exist, and both paths need a shown
        // room.
        boolean isRideFeatureEnabled = getResources().getBoolean(R.bool.enable_ride_feature);

        if (!isRideFeatureEnabled) {
            if (mTour == null || mRoom == null)
                return;
        } else {
            if (mRide == null || mRoom == null)
                return;
        }
        // The name comes from the ride in ride builds, else from the tour.
        final String tourName = (isRideFeatureEnabled) ? mRide.getName() : mTour.getName();
        final String roomName = mRoom.getRoomNumber();
        // mTour is passed even in ride mode, where it is null.
        if (!mAppRating.canShow(mTour, tourName, roomName))
            return;
        // Posted to the UI thread, so the dialog shows even if this is called from elsewhere.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFragment dialog =
                        RatingDialogs.createRatingDialog(TourActivity.this, new RatingDialogs.RatingCallback() {
                            @Override
                            public void rateApplication() {
                                // Rating or feedback marks the prompt done for this tour name. "No
                                // thanks" only logs, so canShow decides whether it may return.
                                mAppRating.handleRatingCompletePreference(tourName, true);
                                mAppRating.rateUsNow();
                            }

                            @Override
                            public void provideFeedback() {
                                mAppRating.handleRatingCompletePreference(tourName, true);
                                goToAppFeedback();
                            }

                            @Override
                            public void noThanks() {
                                FileLog.d(TAG, "No Thanks button clicked , do not go to rating or feedback");
                            }
                        });

                try {
                    // A finishing activity can't show fragments. The try also catches the
                    // state-loss error that showing a dialog can raise.
                    if (!isFinishing()) {
                        dialog.show(getSupportFragmentManager(), "rating_dialog");
                    }
                } catch (Exception e) {
                    FileLog.e(TAG, "Unable to show dialog in tripped()", e);
                }
            }
        });
    }


    @Override
    public boolean isRoomSelected(String roomNumber) {

        // With no rooms, no room counts as selected.
        if (mRoomList == null) {
            return false;
        }
        String roomNumberText = "";
        // mCurrentItem must be a valid index into mRoomList here. An empty or null room number
        // never matches.
        if (mRoomList.get(this.mCurrentItem) != null) {
            roomNumberText = mRoomList.get(this.mCurrentItem).getRoomNumber();
        }

        // indicates invalid room number
        if (TextUtils.isEmpty(roomNumberText)) {
            return false;
        }

        // The comparison handles null on either side.
        return TextUtils.equals(roomNumberText, roomNumber);
    }


    /*
    RIDE SECTION OF CODE
     */
    public void onIllustratorsButtonClick() {
        // Stops substop audio first, then opens the last room of the full tour list. This needs
        // mTour, so it is used in tour mode only.
        stopAudioPlaybackForSubstop();
        TMansionRoom lastRoom = mTour.getRoomList().get(mTour.getRoomList().size() - 1);
        if (lastRoom != null) {
            FileLog.d(TAG, "Last Room Details" + lastRoom.getRoomNumber());
            // The last index is passed straight through, with no demo translation.
            goToIllustrators(mTour.getRoomList().size() - 1);
        }
    }


    /**
     * Opens SubstopActivity for the given full-list index under request code 1002. Unlike
     * goToSubstops it leaves isSubStopShowing unchanged, so media buttons stay with this screen.
     */
    public void goToIllustrators(int roomIndex) {

        FileLog.d(TAG, "goToIllustrators - " + roomIndex);
        Intent intent = new Intent(this, SubstopActivity.class);
        intent.putExtra("SelectedRoom", roomIndex);
        intent.putExtra("extra_mansion_id", mMansionId);
        intent.putExtra("extra_mansion_tour_name", mTourName);
        startActivityForResult(intent, 1002);
    }


    @Override
    public boolean shouldAutoPlayAudio(int roomIndex) {
        boolean shouldAutoPlay = false;

        // After a swipe both the global autoplay setting and the room flag must be on. After
        // programmatic navigation, such as a geofence or the map, the room flag alone decides.
        if (isSwipeToOpen) {
            shouldAutoPlay = mFeatureConfiguration.isAutoPlayAudioEnabled() && isRoomAutoPlayEnabled(roomIndex);
        } else {
            shouldAutoPlay = isRoomAutoPlayEnabled(roomIndex);
        }
        return shouldAutoPlay;
    }

    private boolean isRoomAutoPlayEnabled(final int roomIndex) {
        boolean shouldAutoPlay = false;
        // An index at or beyond the list size, or a missing room, gives no autoplay.
        if (mRoomList != null && mRoomList.size() > roomIndex) {
            TMansionRoom selectedRoom = mRoomList.get(roomIndex);
            if (selectedRoom != null && selectedRoom.getRoomAutoplayFeature()) {
                shouldAutoPlay = true;
            }
        }
        return shouldAutoPlay;
    }

    private void goToAppFeedbackScreen() {
        // Request code 1003, so a cancel result with the exit flag shows the exit dialog.
        startActivityForResult(new Intent(this, FeedbackActivity.class), 1003);
    }


    /**
     * method to delete the directions file for turn by turn navigation from the app files directory
     */
    private void deleteDirectionJsonFile() {
        // deleteFile removes directions.json from the app's private files directory, and its
        // boolean result is only logged.
        FileLog.d(TAG, "deleteDirectionJsonFile with result " + deleteFile("directions.json"));
    }



    private boolean isStopScreenLandingSupported() {
        // A loaded ride overrides the configured landing screen with its own start page. Matching
        // ignores case.
        String screenType = getResources().getString(R.string.configure_app_landing_screen);
        if (mRide != null) {
            screenType = mRide.getAppStartPage();
        }
        return "Stop".equalsIgnoreCase(screenType);
    }

    private boolean isMapScreenLandingSupported() {
        String screenType = getResources().getString(R.string.configure_app_landing_screen);
        if (mRide != null) {
            screenType = mRide.getAppStartPage();
        }
        // "Stop" counts as a map landing too, so startContextActivity still asks the map screen to
        // show the map in that case.
        return "Map".equalsIgnoreCase(screenType) || "Stop".equalsIgnoreCase(screenType);
    }


    public String getSelectedRoomNumber() {

        String roomNumberText = "";
        // mCurrentItem must be a valid index; a null room gives "".
        if (mRoomList.get(this.mCurrentItem) != null) {
            roomNumberText = mRoomList.get(this.mCurrentItem).getRoomNumber();
        }

        return roomNumberText;
    }

    // NOTIFICATION RELATED METHODS
    private void notifyMediaStateUpdate() {
        // Skipped when the notification helper is missing. Otherwise it updates the notification
        // with the tour and stop names, then broadcasts the metadata.
        Log.d(TAG, "notifyMediaStateUpdate");
        if (notificationsUtils != null) {
            // Playing shows the pause icon and stopped shows the play icon, so the button offers
            // the opposite action.
            int playPauseDrawable =(isMediaPlaying) ? R.drawable.exo_controls_pause: R.drawable.exo_controls_play;
            notificationsUtils.notifyMediaStateUpdate(mTourName, stopName,playPauseDrawable , false);
            bluetoothNotifyChange(stopName);

        }
    }

    private void bluetoothNotifyChange(String stationName) {
        Log.d(TAG, "bluetoothNotifyChange");

        // Broadcasts the stop label under both the "track" and "playing" extras with the
        // "com.android.music.metachanged" action.
        Intent bluetoothIntent = new Intent("com.android.music.metachanged");
        bluetoothIntent.putExtra("track", stationName);
        bluetoothIntent.putExtra("playing", stationName);
        sendBroadcast(bluetoothIntent);
    }


    /**
     * No handling for navigation steps on this screen.
     */
    @Override
    public void onStepStarted(Step step) {

    }

    public void setMediaPlaying(boolean value) {
        // Updates the notification only on a real change, so repeated calls with the same state do
        // nothing.
        if (isMediaPlaying != value) {
            isMediaPlaying = value;
            notifyMediaStateUpdate();
        }

    }

    //  Media actions from headphone buttons
    @Override
    public void onMediaActionNext() {
        FileLog.d(TAG,"onMediaActionNext");
        // Headphone next and previous behave like swipes, including the clamping at the ends.
        goToNextRoom();
    }

    @Override
    public void onMediaActionPrevious() {
        FileLog.d(TAG,"onMediaActionPrevious");
        goToPreviousRoom();
    }

    @Override
    public void onMediaActionResume() {
        FileLog.d(TAG,"onMediaActionResume");
        // Resume passes false and stop passes true to the fragment's toggle.
        onToggleMediaPlayback(false);

    }

    @Override
    public void onMediaActionStop() {
        FileLog.d(TAG,"onMediaActionStop");
        onToggleMediaPlayback(true);
    }

    /**
     * Acts on the displayed page only. With no adapter or no cached fragment the action is
     * dropped.
     */
    private void onToggleMediaPlayback(boolean stopPressed) {
        if (pagerAdapter == null) {
            return;
        }
        ImageDetailFragment currentDisplayedFragment = (ImageDetailFragment) pagerAdapter.getCachedItem(mCurrentItem);

        if (currentDisplayedFragment != null) {

            currentDisplayedFragment.toggleAudioPlayback(stopPressed );
        }else {

            FileLog.d(TAG, "onToggleMediaPlayback skip, null currentDisplayedFragment");
        }
    }


    private void registerAudioPauseReceiver() {
        Log.d(TAG,"registerAudioPauseReceiver");
        // The default category is added to the filter. The receiver is registered for the
        // activity's lifetime.
        IntentFilter audioIntentFilter = new IntentFilter("pause_audio");
        audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        audioPauseReceiver = new AudioPauseReceiver();
        registerReceiver(audioPauseReceiver, audioIntentFilter);
    }

    private void unregisterAudioPauseReceiver() {
        Log.d(TAG,"unregisterAudioPauseReceiver");

        // The null check makes a second call harmless.
        if (audioPauseReceiver != null) {

            unregisterReceiver(audioPauseReceiver);
            audioPauseReceiver = null;
        }

    }


    /**
     * Called on every map result, request 1000, whatever the result code.
     */
    private void enableAutoMapNavigationForFragment() {
        FileLog.d(TAG,"REQUEST_CODE_FLOOR_ROOM complete, enableAutoMapNavigationForFragment");

        if (pagerAdapter == null) {
            return;
        }

        ImageDetailFragment currentDisplayedFragment = (ImageDetailFragment) pagerAdapter.getCachedItem(mCurrentItem);
        if (currentDisplayedFragment != null) {
            currentDisplayedFragment.setNavigateToMap(true);
        }
    }

    /**
     * Custom ViewPager item animator.
     */
    private static class NoPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            // Applies scroll by the page's offset fraction in both directions. Example: width 1000
            // at position -0.3 scrolls -300, and at 0.3 scrolls 300. The centred page scrolls 0.
            if (position < 0) {
                page.setScrollX((int) (page.getWidth() * position));
            } else if (position > 0) {
                page.setScrollX(-(int) (page.getWidth() * -position));
            } else {
                page.setScrollX(0);
            }
        }
    }

    /**
     * Returns true if the app was granted the fine location permission. Otherwise, returns false.
     */

    private boolean foregroundPermissionApproved() {
        // Only fine location counts; coarse alone returns false.
        return ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests ACCESS_FINE_LOCATION permissions.
     */
    private void requestForegroundLocationPermission() {

        // Shows the rationale first. Its OK button raises the system request under code 34.
        if (!foregroundPermissionApproved()) {

            dialogFactory.showPermissionRationaleDialog(getResources().getString(R.string.permission_rationale), this, getResources().getString(R.string.ok), view ->
                    ActivityCompat.requestPermissions(
                            TourActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            REQUEST_FOREGROUND_ONLY_PERMISSIONS_REQUEST_CODE
                    ));
        }
    }


    //START - Method to check current location settings
    private void checkLocationSettingsAndRequestIfNeeded() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        // The settings check uses the same interval and priority as createLocationRequest.
        builder.addLocationRequest(createLocationRequest());
        checkLocationSettings(builder);
    }

    private void checkLocationSettings(LocationSettingsRequest.Builder builder) {
        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(this, locationSettingsResponse -> {
            FileLog.d(TAG, "All location settings are satisfied." + locationSettingsResponse);
            // A pass binds the service unless already bound. onServiceConnected then subscribes to
            // updates.
            if (!foregroundOnlyLocationServiceBound) {
                bindLocationService();
            }
        });

        task.addOnFailureListener(this, e -> {
            // Only resolvable failures are handled. Other exceptions are ignored and the service
            // is not bound from here.
            if (e instanceof ResolvableApiException) {
                // Location settings are not satisfied, but this can be fixed
                // by showing the user a dialog.
                int statusCode = ((ResolvableApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        FileLog.d(TAG, "Location settings are not satisfied. Show the user a dialog to " +
                                "upgrade location settings ");

                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the
                            // result in onActivityResult().
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            // Request code 1 sends the dialog's outcome to onActivityResult, which
                            // binds the service either way.
                            resolvable.startResolutionForResult(TourActivity.this, 1);
                        } catch (IntentSender.SendIntentException sendEx) {
                            FileLog.d(TAG, "PendingIntent unable to execute request." + e.getLocalizedMessage());
                        } catch (ClassCastException c) {
                            FileLog.d(TAG, "PendingIntent unable to execute request." + e.getLocalizedMessage());
                        }
                        break;
                    // Settings that can't be fixed from here are only logged, so location stays
                    // off for this session.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        FileLog.d(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    private LocationRequest createLocationRequest() {
        // Interval constants come from AppConstants. A max wait equal to the interval means
        // updates are not batched beyond one interval, and high accuracy favours GPS.
        return LocationRequest.create()
                .setInterval(UPDATE_INTERVAL_IN_MILLISECONDS)
                .setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS)
                .setMaxWaitTime(UPDATE_INTERVAL_IN_MILLISECONDS)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }
        //END - Method to check current location settings

}
