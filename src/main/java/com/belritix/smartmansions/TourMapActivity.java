/*
 * Shows one tour's stops in a single container, as either a map fragment or a list fragment, and
 * switches between them with a toggle button. onCreate reads the launch extras and resolves the
 * stop list, crossing points and file paths from a ride when the ride feature is on, or else from
 * a mansion's tour; it then picks the selected stop by index and loads the first fragment.
 * Location updates from the geofence tracker offer directions to the first stop at most once per
 * activity instance, and the user's answer is remembered per tour or ride name in shared
 * preferences. The navigation bar's extra button doubles as near-me in map view and search in list
 * view; submitted queries go to a SearchExecuted listener.
 */
package com.belritix.smartmansions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.fragments.FloorMapViewFragment;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.fragments.TourListFragment;
import com.belritix.smartmansions.fragments.TourMapViewFragment;
import com.belritix.smartmansions.service.GeofenceTrackerListener;
import com.belritix.smartmansions.service.TourGeofenceTracker;
import com.belritix.smartmansions.utils.DistanceCalculatorHelper;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.akexorcist.googledirection.model.Step;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

import javax.inject.Inject;

public class TourMapActivity extends BaseActivity implements View.OnClickListener, GeofenceTrackerListener{
    public static final String TAG = "TourMapView";
    public static final String TAG_DEMO = "DemoFloorMapView";
    /**
     * Request code checked in onActivityResult so a home press made in a child screen can unwind
     * through this one.
     */
    private static final int REQUEST_HOME = 1001;

    private TextView mBackButton;
    private TextView mExtraButton;
    private ImageButton mMenuButton;
    private SearchView mSearchView;
    private ToggleButton mViewToggle;
    private LinearLayout mNavigationBar;
    /**
     * The fragment currently in fragment_container; each view switch creates a new one and
     * replaces it.
     */
    private Fragment mContent;
    private String mMansionId;
    /**
     * Set to true whenever the list is shown; fragments read and reset it through
     * getIgnoreMapClick and setIgnoreMapClick.
     */
    private boolean mIgnoreMapClick = false;
    private int mTourType = 0;
    private String mContentPath;
    private String mKmlPath;
    private String mTourName;
    private TTour mTour;
    private ArrayList<TMansionRoom> mRoomList = null;
    private ArrayList<TCrossPoint> mCrossPoints = null;
    /**
     * Index into mRoomList from the SelectedRoom extra; -1 when absent, which makes onCreate
     * finish.
     */
    private int mRoomPosition;
    private TMansionRoom mCurrentRoom;
    private String mFloorName;
    private SearchExecuted mSearchExecutedListener;
    /**
     * Decides which view loads first and which way the toggle maps to map or list; forced to true
     * when navigation mode is requested.
     */
    private boolean mOpenMapsFirst = false;

    /**
     * One-shot flag passed to the next TourListFragment, set by openChooseStopScreen and cleared
     * right after the list is built.
     */
    private boolean shouldShowMessage = false;

    private boolean shouldStartNavigationMode = false;
    private boolean turnByTurnNavigationEnabled = false;
    private boolean isGoogleMap;
    private TRide mRide;
    private DistanceCalculatorHelper distanceCalculatorHelper;
    /**
     * Cleared after the first qualifying location update, so the distance check can open the
     * dialog at most once per activity instance.
     */
    private boolean flagShowGoToDialog = true;
    @Inject
    protected TourGeofenceTracker tourGeofenceTracker;
    @Inject
    protected SharedPreferencesManager sharedPreferencesManager;

    public TourMapActivity () {
        super(R.string.app_name);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Runs only when stops exist, the landing screen is the list (from the ride, or else from
        // the app resource) and the direction dialog is enabled. The first stop's latitude and
        // longitude are parsed with Double.valueOf, so they must hold numeric text.
        if(mRoomList != null && !mRoomList.isEmpty() && ((mRide != null && mRide.getAppStartPage().equals("List")) || getResources().getString(R.string.configure_app_landing_screen).equals("List")) && getResources().getBoolean(R.bool.show_direction_dialog)){
            final double distance = distanceCalculatorHelper.calculateDistanceInMiles(Double.valueOf(mRoomList.get(0).getRoomLattitude()), Double.valueOf(mRoomList.get(0).getRoomLongitude()), location.getLatitude(), location.getLongitude());
            // Offer directions only once, when the user is away from the first stop
            if (distance > TourActivity.FEET_1000_IN_MILES) {
                // The flag is cleared even when neither preference check lets the dialog show, so
                // later updates never re-check.
                if(flagShowGoToDialog) {
                    // The tour takes priority; the ride is checked only when there is no tour. The
                    // key is the prefix plus a space and the name, matching what the dialog
                    // buttons write.
                    if(mTour != null && !sharedPreferencesManager.getBoolean("is_direction_dialog_cancelled " + mTour.getName(), false)){
                        showGoToDirectionDialog(mRoomList.get(0));
                    } else if(mRide != null && !sharedPreferencesManager.getBoolean("is_direction_dialog_cancelled " + mRide.getName(), false)){
                        showGoToDirectionDialog(mRoomList.get(0));
                    }
                    flagShowGoToDialog = false;
                }
            }
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        ((SmartMansionApplication) getApplicationContext()).applicationComponent.inject(this);
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tour_map);
        // The helper is created before the tracker listener is added below, so it exists before
        // any location callback arrives.
        initDistanceHelper();
        RelativeLayout rl = findViewById(R.id.container);
        rl.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mMansionId = getIntent().getStringExtra("extra_mansion_id");
        mTourType = getIntent().getIntExtra("TourType", 0);
        mTourName = getIntent().getStringExtra("extra_mansion_tour_name");
        // Defaults to -1, which fails the bounds check further down and closes the screen.
        mRoomPosition = getIntent().getIntExtra("SelectedRoom", -1);
        mFloorName = getIntent().getStringExtra("SelectedFloorName");
        mOpenMapsFirst = getIntent().getBooleanExtra("ShowMaps", false);
        shouldStartNavigationMode = getIntent().getBooleanExtra("ShowNavigation", false);
        turnByTurnNavigationEnabled = getIntent().getBooleanExtra("ShowTurnByTurnNavigation", false);
        final String mapType = getIntent().getStringExtra("MapType");
        // Only the exact value "google" selects the tour map fragment and geofence listening; any
        // other or missing value uses the floor map fragment.
        isGoogleMap = (!TextUtils.isEmpty(mapType) && TextUtils.equals(mapType, "google"));
        if (isGoogleMap && tourGeofenceTracker != null) {
            // Registration here is mirrored by the same condition in onDestroy.
            tourGeofenceTracker.addListener(this);
        }
        if (shouldStartNavigationMode) {
            mOpenMapsFirst = true;
        }
        if (mFloorName != null) {
            sendEventTracking(TAG, mFloorName);
        }
        // With neither id nor name, mTour, mRide and mRoomList all stay null, so the bounds check
        // below finishes the activity.
        if(TextUtils.isEmpty(mMansionId) && TextUtils.isEmpty(mTourName)){
            mTour = null;
        } else if (getResources().getBoolean(R.bool.enable_ride_feature)) {
            // In ride mode the ride is looked up on the user by the tour name and mTour stays
            // null, which is why later code checks mTour before mRide.
            mRide = ((SmartMansionApplication) getApplication()).getSmartMansionApp().getUser().findTourByName(mTourName);
            if(mRide != null) {
                mRoomList = mRide.getRoomList();
                mKmlPath = mRide.getKmlPath();
                mContentPath = mRide.getContentPath();
                mCrossPoints = mRide.getCrossPointList();
            }
        } else {
            mTour = ((SmartMansionApplication) getApplication()).getSmartMansionApp().getMansion(mMansionId).findTourByName(mTourName);
            if(mTour != null) {
                mRoomList = mTour.getRoomList();
                mCrossPoints = mTour.getCrossPointList();
                mKmlPath = mTour.getKmlFilePath();
                mContentPath = mTour.getContentPath();
            }
        }


        initializeBaseView();
        mSearchView = findViewById(R.id.search);
        mSearchView.setVisibility(View.GONE);
        mNavigationBar = findViewById(R.id.floor_navigation_bar);
        mNavigationBar.setVisibility(View.VISIBLE);
        mBackButton = findViewById(R.id.floor_navigation_back_button);
        TypefaceUtils.setTypeFace(mBackButton, Typeface.NORMAL);
        mBackButton.setOnClickListener(this);
        mExtraButton = findViewById(R.id.floor_navigation_extra_button);
        TypefaceUtils.setTypeFace(mExtraButton, Typeface.NORMAL);
        mExtraButton.setOnClickListener(this);
        mMenuButton = findViewById(R.id.action_bar_menu_button);
        mMenuButton.setOnClickListener(this);
        // Example: with five stops, position 5 or -1 fails. finish() does not stop this method;
        // the rest still runs, but both navigation bar setups return early on a null mCurrentRoom,
        // so no fragment is loaded.
        if(mRoomList != null && mRoomPosition >= 0 && mRoomPosition < mRoomList.size()) {
            mCurrentRoom = mRoomList.get(mRoomPosition);
        } else {
            mCurrentRoom = null;
            finish();
        }
        // Submitting hides the search box, restores the navigation bar and forwards the query;
        // typing is forwarded only when the text becomes empty, so clearing the box acts as a
        // reset.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit (String query) {
                FileLog.d(TAG, "Searching for: " + query);
                mSearchView.setVisibility(View.GONE);
                mNavigationBar.setVisibility(View.VISIBLE);

                if (mSearchExecutedListener != null) {
                    mSearchExecutedListener.onSearchExecuted(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange (String newText) {

                if (TextUtils.isEmpty(newText) && mSearchExecutedListener != null) {
                    mSearchExecutedListener.onSearchExecuted(newText);
                } else {
                    FileLog.d(TAG, "Not executing search , waiting for user enter press");
                }

                return true;
            }
        });

        mViewToggle = findViewById(R.id.toggle_button);

        // In list-only mode the toggle gets no change listener, so it never switches to the map.
        if(getResources().getBoolean(R.bool.enable_list_only)){
            disableNavigationBar();
        } else {
            enableNavigationBar();
        }
        // mFeatureConfiguration comes from the base activity; without the sliding menu, swiping
        // cannot open it and the menu button goes home instead.
        if(mFeatureConfiguration != null && mFeatureConfiguration.isSlidingMenuEnabled()) {
            setBehindContentView(R.layout.menu_frame);
            getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MainMenuFragment(), "mainMenuFragment").commit();
            getSlidingMenu().setTouchModeAbove(0);
        } else {
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }
    }

    private void initDistanceHelper() {
        distanceCalculatorHelper = new DistanceCalculatorHelper();
    }

    /**
     * The dialog cannot be dismissed by back or outside touch, so one of the two buttons must
     * close it; both store the same cancelled key for the current tour or ride, so either answer
     * stops future offers, and the positive one also opens directions.
     */
    private void showGoToDirectionDialog(final TMansionRoom tMansionRoom) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.popup_distance_text));
        builder.setPositiveButton(
                getString(R.string.popup_take_me_to_start),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        gotoLocationFromGoogleMaps(tMansionRoom);
                        if (mTour != null) {
                            sharedPreferencesManager.putBoolean("is_direction_dialog_cancelled " + mTour.getName(), true);
                            sharedPreferencesManager.apply();
                            sharedPreferencesManager.commit();
                        } else if(mRide != null) {
                            sharedPreferencesManager.putBoolean("is_direction_dialog_cancelled " + mRide.getName(), true);
                            sharedPreferencesManager.apply();
                            sharedPreferencesManager.commit();
                        }
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getString(R.string.popup_cancel),new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
            if (mTour != null) {
                sharedPreferencesManager.putBoolean("is_direction_dialog_cancelled " + mTour.getName(), true);
                sharedPreferencesManager.apply();
                sharedPreferencesManager.commit();
            } else if(mRide != null) {
                sharedPreferencesManager.putBoolean("is_direction_dialog_cancelled " + mRide.getName(), true);
                sharedPreferencesManager.apply();
                sharedPreferencesManager.commit();
            }
            dialog.dismiss();
        }
        });
        builder.show();

    }

    private void gotoLocationFromGoogleMaps(final TMansionRoom currentRoom) {
        if (currentRoom != null) {
            // Builds a maps URL with the stop's coordinates as destination, for example
            // daddr=40.1,-73.9; a null room does nothing.
            String navigation_url = "http://maps.google.com/maps?" + "daddr="
                    + currentRoom.getRoomLattitude() + "," + currentRoom.getRoomLongitude();

            // Wrapping in a chooser lets the user pick any app that handles the URL.
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(navigation_url)),"Select an application"));
        }
    }

    private void enableNavigationBar() {
        // Returns without loading anything if the layout lacks the toggle or container, or if no
        // valid stop was resolved.
        if (mViewToggle == null || findViewById(R.id.fragment_container) == null || mCurrentRoom == null) {
            return;
        }

        // The toggle's meaning flips with the launch mode: in maps-first mode checked shows the
        // map and unchecked the list; otherwise checked shows the list and unchecked the map.
        if (mOpenMapsFirst) {
            mViewToggle.setBackgroundResource(R.drawable.btn_switch);
            mViewToggle.setOnCheckedChangeListener((button, isChecked) -> {
                if (isChecked) {
                    goToFloorMapFragment();
                } else {
                    goToFloorListFragment();
                }
            });
            goToFloorMapFragment();
        } else {
            mViewToggle.setBackgroundResource(R.drawable.btn_switch_list);
            mViewToggle.setOnCheckedChangeListener((button, isChecked) -> {
                if (isChecked) {
                    goToFloorListFragment();
                } else {
                    goToFloorMapFragment();
                }
            });
            goToFloorListFragment();
        }
    }

    /**
     * Lands on the list in either mode by setting the toggle to the state that its listener maps
     * to the list. setChecked fires the listener only when the state actually changes, so if the
     * toggle is already there no new list is built and shouldShowMessage stays set.
     */
    public void openChooseStopScreen() {
        if (mViewToggle != null) {
            shouldShowMessage = true;
            mViewToggle.setBackgroundResource(R.drawable.btn_switch_list);
            if (mOpenMapsFirst) {
                mViewToggle.setChecked(false);
            } else {
                mViewToggle.setChecked(true);
            }
        }
    }

    /**
     * Sets the extra button to the near-me label with no icon; onMenuExtraButtonClick relies on
     * this label text to tell map mode from list mode.
     */
    private void goToFloorMapFragment() {
        if (mExtraButton != null) {
            mExtraButton.setCompoundDrawables(null, null, null, null);
            mExtraButton.setText(getResources().getString(R.string.navigation_bar_near_me_button_text));
            if (getResources().getBoolean(R.bool.enable_near_me_feature)) {
                mExtraButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the button's space so the bar layout does not
                // shift.
                mExtraButton.setVisibility(View.INVISIBLE);
            }
        }

        if (isGoogleMap){
            mContent = new TourMapViewFragment(mTour, mRide, mRoomList, mCrossPoints, mRoomPosition,  mTourType, mKmlPath, mContentPath, shouldStartNavigationMode, turnByTurnNavigationEnabled);
        } else {
            // mCurrentRoom is non-null here because both callers return early when it is null.
            mContent = new FloorMapViewFragment(mCurrentRoom.getMapPath());
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mContent).commit();
    }

    /**
     * Clears the extra button's label and shows a search icon, so a tap on it falls through to the
     * search branch of onMenuExtraButtonClick.
     */
    private void goToFloorListFragment () {
        mIgnoreMapClick = true;

        if (mExtraButton != null) {
            mExtraButton.setText("");
            mExtraButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_search), null);
            mExtraButton.setVisibility(View.VISIBLE);
        }
        mContent = new TourListFragment(mMansionId, mTourName, mRoomPosition ,mFloorName, mTourType, shouldShowMessage);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mContent).commit();

        // Reset after the fragment is built so only the list opened by openChooseStopScreen
        // receives the message flag.
        shouldShowMessage = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tour type 1 is reported under the demo screen name; every other type uses the regular
        // one.
        if (mTourType == 1) {
            ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG_DEMO);
        } else {
            ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isGoogleMap && tourGeofenceTracker != null) {
            tourGeofenceTracker.removeListener(this);
        }
    }

    @Override
    public void onClick (View v) {
        int id = v.getId();
        FileLog.d(TAG, "onClick for :" + id);
        // With the sliding menu enabled the menu button opens or closes it; otherwise it acts as a
        // home press.
        if (id == R.id.action_bar_menu_button) {
            if(mFeatureConfiguration.isSlidingMenuEnabled()) {
                getSlidingMenu().toggle();
            }else{
                onMenuHomePressed();
            }
        } else if (id == R.id.floor_navigation_back_button) {
            onBackPressed();
        } else if (id == R.id.floor_navigation_extra_button) {
            onMenuExtraButtonClick();
        }
    }

    @Override
    public void onCrossPointReached(int id) {}

    @Override
    public void onGeofenceReached(int id) {}

    @Override
    public void onStepStarted(Step step) {}

    /**
     * Records the user opt-in before leaving, the same as a home press.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        updateUserOptForAutoNavigationToRoom(true);
        finish();
    }

    /**
     * Returns RESULT_CANCELED with extra_result_data set to true; a parent that handles results as
     * onActivityResult below does finishes too, so the press unwinds the screen stack.
     */
    public void onMenuHomePressed() {
        updateUserOptForAutoNavigationToRoom(true);
        Intent intent = new Intent();
        intent.putExtra("extra_result_data", true);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Writes under the fixed key user_opted, shared by every tour; a null preferences manager
     * skips the write silently.
     */
    private void updateUserOptForAutoNavigationToRoom(final boolean isUserOpted) {
        if(sharedPreferencesManager != null) {
            FileLog.d("TourMapView","updateUserOptForAutoNavigationToRoom with value "+isUserOpted);
            sharedPreferencesManager.putBoolean("user_opted", isUserOpted);
            sharedPreferencesManager.apply();
            sharedPreferencesManager.commit();
        }
    }

    /**
     * Dispatches on the label text, compared case-insensitively with the near-me string; any other
     * text, including the empty label set in list mode, opens search.
     */
    public void onMenuExtraButtonClick () {
        String extraButtonText = mExtraButton.getText().toString();
        if (getResources().getString(R.string.navigation_bar_near_me_button_text).equalsIgnoreCase(extraButtonText)) {
            onNearMeButtonClicked();
        } else {
            onSearchButtonClicked();
        }
    }

    /**
     * The query is cleared before showing the box, and the box takes the navigation bar's place
     * until a query is submitted.
     */
    public void onSearchButtonClicked () {
        FileLog.d(TAG, "onSearchButtonClicked");

        mSearchView.setQueryHint(getResources().getString(R.string.search_hint_text));
        mSearchView.setQuery("", false);
        mSearchView.setVisibility(View.VISIBLE);
        mNavigationBar.setVisibility(View.GONE);

    }

    public void onNearMeButtonClicked () {
        FileLog.d(TAG, "onNearMeButtonClicked");
        // -1 means the choice list opens with no item preselected.
        int currentSelection = -1;
        showAlertDialog(currentSelection);
    }

    public void setIgnoreMapClick(boolean ignoreClick) {
        mIgnoreMapClick = ignoreClick;
    }

    public boolean getIgnoreMapClick() {
        return mIgnoreMapClick;
    }

    /**
     * Picking an item dismisses the dialog at once and runs the search; there are no buttons, so
     * the only other way out is cancelling the dialog.
     */
    private void showAlertDialog(final int current) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.navigation_bar_near_me_button_text)
                .setSingleChoiceItems(R.array.near_me_menu_items, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        handleAlertDialogChoice(which, current);
                    }
                }).show();
    }

    private void handleAlertDialogChoice(final int which, final int current) {
        FileLog.d(TAG,"handleAlertDialogChoice which "+which+" current "+current);
        String [] nearMeItems = getResources().getStringArray(R.array.near_me_menu_items);
        String nearMeItemSelected = null;
        // Guards the index against the array length; an out-of-range choice leaves the query null
        // and nothing is launched.
        if(which < nearMeItems.length){
            nearMeItemSelected = nearMeItems[which].toLowerCase();
        }

        if(!TextUtils.isEmpty(nearMeItemSelected)){

            // One menu entry is replaced by a shorter search term before building the query.
            if("eaglerider office".equalsIgnoreCase(nearMeItemSelected)){
                nearMeItemSelected = "eaglerider";
            }
            // A geo URI centred at 0,0 with a q term asks the maps app to search near the user;
            // for example an entry "Gas Station" becomes geo:0,0?q=gas station.
            Uri geoUri = Uri.parse("geo:0,0?q="+nearMeItemSelected);
            FileLog.d(TAG,"handleAlertDialogChoice executing search for query "+geoUri.toString());
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, geoUri);
            // Setting the package sends the intent straight to the Google Maps app with no
            // chooser.
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        } else {
            FileLog.d(TAG,"handleAlertDialogChoice empty query not executing search");
        }
    }

    public void setSearchExcutedListener (SearchExecuted searchExecutedListener) {
        this.mSearchExecutedListener = searchExecutedListener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled result from the REQUEST_HOME child that carries data is considered.
        if(requestCode == REQUEST_HOME && resultCode == RESULT_CANCELED && data != null) {
            handleCancelResult(data);
        }
    }

    private void handleCancelResult(final Intent resultData) {
        // Passes the same intent on as this activity's result and finishes, so the home flag keeps
        // propagating up the stack.
        if(resultData.getBooleanExtra("extra_result_data", false)) {
            setResult(RESULT_CANCELED, resultData);
            finish();
        }
    }

    /**
     * Receives each submitted query, plus empty text when the search box is cleared.
     */
    public interface SearchExecuted {
        public void onSearchExecuted (String query);
    }

    /**
     * List-only layout: shows the list-style toggle artwork and the divider, then loads the list
     * when the container exists and a stop was resolved.
     */
    private void disableNavigationBar() {
        if(mViewToggle != null) {
            mViewToggle.setBackgroundResource(R.drawable.slider_pane_list);
            mViewToggle.setVisibility(View.VISIBLE);
        }
        ImageView divider = findViewById(R.id.divider);
        if(divider != null) {
            divider.setVisibility(View.VISIBLE);
        }
        if (findViewById(R.id.fragment_container) == null || mCurrentRoom == null) {
            return;
        }
        goToFloorListFragment();
    }
}
