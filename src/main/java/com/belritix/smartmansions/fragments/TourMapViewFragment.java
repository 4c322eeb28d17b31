/*
 * Shows the tour's rooms as map markers and turns location events from the injected
 * TourGeofenceTracker into room returns, set changes and step instructions. The constructor packs
 * its inputs into the arguments, onCreate reads them back and keeps the shown subset, and
 * onMapReady builds markers from that subset. onCreateView registers as tracker listener and loads
 * navigation steps for turn by turn, and onDestroyView undoes both, so the two must stay paired.
 * Marker tags and returned rooms use positions in the full room list, while onGeofenceReached
 * reads its position as an index into the shown list. Cross points write the preference
 * "ongoingSetValue" that geofence handling reads, with 1 as default.
 */
package com.belritix.smartmansions.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.actiontour.android.ui.navigation.model.WayPointManagerImpl;
import com.akexorcist.googledirection.model.Step;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.service.GeofenceTrackerListener;
import com.belritix.smartmansions.service.TourGeofenceTracker;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Google map of the tour: a marker per room that the tour holds (a tap, or reaching the room, returns it
 * to the tour screen), cross points that change the ongoing set and, with turn by turn navigation,
 * the instruction of the step the user walks on.
 */
public class TourMapViewFragment extends Fragment implements OnMapReadyCallback, GeofenceTrackerListener {
    public static final String TAG = "TourGoogleMapView";
    /**
     * The MapView keeps its own state in a nested bundle under this key; onSaveInstanceState
     * writes it and onCreateView hands it back to mMapView.onCreate.
     */
    private static final String MAP_VIEW_STATE = "map_view_state";
    private static final float ROOM_ZOOM = 17f;
    private static final String EXTRA_TOUR_NAME = "extra_mansion_tour_name";
    private static final String EXTRA_ROOMS = "extra_rooms";
    private static final String EXTRA_CROSS_POINTS = "extra_cross_points";
    private static final String EXTRA_ROOM_POSITION = "extra_room_position";
    private static final String EXTRA_TOUR_TYPE = "extra_tour_type";
    private static final String EXTRA_START_NAVIGATION = "extra_start_navigation";
    private static final String EXTRA_TURN_BY_TURN = "extra_turn_by_turn";

    /**
     * Set by the injection in onAttach, so it is available from onCreate on; onCreateView and
     * onDestroyView both rely on it.
     */
    @Inject
    TourGeofenceTracker tourGeofenceTracker;

    private String mTourName;
    // the tour's full room list and the rooms that the tour holds (a demo: the available ones), as tracked
    private ArrayList<TMansionRoom> mRooms;
    /**
     * Filled once in onCreate; onMapReady builds markers from it and onGeofenceReached reads its
     * positions as indexes into it.
     */
    private final ArrayList<TMansionRoom> mShownRooms = new ArrayList<>();
    private ArrayList<TCrossPoint> mCrossPoints;
    /**
     * Position in mRooms of the room to center on; any value out of range, including -1, leaves
     * the camera where the map starts.
     */
    private int mRoomPosition;
    private boolean mStartNavigation;
    private boolean mTurnByTurn;
    private MapView mMapView;
    private GoogleMap mMap;
    private TextView mInstructionView;

    public TourMapViewFragment() {
    }

    /**
     * Everything needed later goes into the arguments, so a fragment recreated through the empty
     * constructor still finds it in onCreate. The name falls back from tour to ride to null.
     */
    public TourMapViewFragment(TTour tour, TRide ride, ArrayList<TMansionRoom> rooms, ArrayList<TCrossPoint> crossPoints, int roomPosition,
                               int tourType, String kmlPath, String contentPath, boolean startNavigation, boolean turnByTurn) {
        Bundle args = new Bundle();
        args.putString(EXTRA_TOUR_NAME, tour != null ? tour.getName() : (ride != null ? ride.getName() : null));
        // Null lists become empty so that onCreate's loop and the cross point isEmpty check never
        // meet null.
        args.putParcelableArrayList(EXTRA_ROOMS, rooms != null ? rooms : new ArrayList<>());
        // Stored as Serializable and read back with an unchecked cast in onCreate, so TCrossPoint
        // has to be serializable.
        args.putSerializable(EXTRA_CROSS_POINTS, crossPoints != null ? crossPoints : new ArrayList<>());
        args.putInt(EXTRA_ROOM_POSITION, roomPosition);
        args.putInt(EXTRA_TOUR_TYPE, tourType);
        args.putBoolean(EXTRA_START_NAVIGATION, startNavigation);
        args.putBoolean(EXTRA_TURN_BY_TURN, turnByTurn);
        setArguments(args);
    }

    /**
     * Injection runs before super.onAttach, so tourGeofenceTracker is set before any later
     * lifecycle step uses it.
     */
    @Override
    public void onAttach(Context context) {
        ((SmartMansionApplication) context.getApplicationContext()).applicationComponent.inject(this);
        super.onAttach(context);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        mTourName = args.getString(EXTRA_TOUR_NAME);
        mRooms = args.getParcelableArrayList(EXTRA_ROOMS);
        mCrossPoints = (ArrayList<TCrossPoint>) args.getSerializable(EXTRA_CROSS_POINTS);
        // The constructor always stores a position, so -1 applies only to arguments built some
        // other way.
        mRoomPosition = args.getInt(EXTRA_ROOM_POSITION, -1);
        mStartNavigation = args.getBoolean(EXTRA_START_NAVIGATION);
        mTurnByTurn = args.getBoolean(EXTRA_TURN_BY_TURN);
        // For tour type 1 only rooms whose stop available text is "Yes" in any case are shown;
        // other types show all. With rooms A ("yes") and B ("No") in a type 1 tour only A gets a
        // marker, and a null text counts as not available since the literal is the receiver.
        for (TMansionRoom room : mRooms) {
            if (args.getInt(EXTRA_TOUR_TYPE) != 1 || "Yes".equalsIgnoreCase(room.getRoomStopAvailableText())) {
                mShownRooms.add(room);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FileLog.d(TAG, "onCreateView for tour " + mTourName + " navigation " + mStartNavigation + " turn by turn " + mTurnByTurn);
        final View v = inflater.inflate(R.layout.fragment_tour_map_view, container, false);
        mInstructionView = v.findViewById(R.id.tour_map_instruction);
        mMapView = v.findViewById(R.id.tour_map_view);
        // On first creation there is no saved bundle and the map starts fresh.
        mMapView.onCreate(savedInstanceState != null ? savedInstanceState.getBundle(MAP_VIEW_STATE) : null);
        // onMapReady follows later on the main thread.
        mMapView.getMapAsync(this);

        // nothing below waits for the map: it may never be ready (no Google Play services)
        tourGeofenceTracker.addListener(this);
        if (mTurnByTurn) {
            // The tracker then reports each step the user is on through onStepStarted.
            tourGeofenceTracker.setStepsToMonitor(WayPointManagerImpl.loadSteps(requireContext()));
        }
        return v;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        FileLog.d(TAG, "onMapReady");
        mMap = googleMap;
        for (TMansionRoom room : mShownRooms) {
            Marker marker = mMap.addMarker(new MarkerOptions().position(getRoomLatLng(room))
                    .title(room.getRoomNumber() + " " + room.getRoomTitle()));
            // The tag is the room's index in mRooms, not in mShownRooms, because returnRoom takes
            // full-list positions; with rooms [A, B, C] and shown [A, C], C's marker gets tag 2.
            marker.setTag(mRooms.indexOf(room));
        }
        if (mRoomPosition >= 0 && mRoomPosition < mRooms.size()) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getRoomLatLng(mRooms.get(mRoomPosition)), ROOM_ZOOM));
        }
        mMap.setOnMarkerClickListener(marker -> {
            FileLog.d(TAG, "room chosen on map at " + marker.getTag());
            TourListFragment.returnRoom(requireActivity(), (Integer) marker.getTag(), false);
            // Returning true consumes the click, so the map neither opens the info window nor
            // moves the camera by itself.
            return true;
        });
    }

    private LatLng getRoomLatLng(TMansionRoom room) {
        // The room's coordinates must be decimal strings; otherwise Double.parseDouble throws out
        // of onMapReady.
        return new LatLng(Double.parseDouble(room.getRoomLattitude()), Double.parseDouble(room.getRoomLongitude()));
    }

    @Override
    public void onStepStarted(Step step) {
        // The view is null before onCreateView and after onDestroyView.
        if (step == null || mInstructionView == null) {
            return;
        }
        FileLog.d(TAG, "onStepStarted " + step.getHtmlInstruction());
        // The last step shows the arrival text in place of its own instruction.
        if (tourGeofenceTracker.isLastStep(step)) {
            mInstructionView.setText(R.string.tour_map_arrival_text);
        } else {
            // Step instructions are HTML; legacy mode turns their tags into styled text.
            mInstructionView.setText(HtmlCompat.fromHtml(step.getHtmlInstruction(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
        mInstructionView.setVisibility(View.VISIBLE);
    }

    // a reached room goes back to the tour as the tour screen would play it: only a room of the ongoing set
    // when the tour has cross points, and not again unless it is multiplay
    @Override
    public void onGeofenceReached(int markerPosition) {
        FileLog.d(TAG, "onGeofenceReached " + markerPosition);
        // Positions are indexes into mShownRooms; anything outside it is ignored.
        if (markerPosition < 0 || markerPosition >= mShownRooms.size()) {
            return;
        }
        TMansionRoom room = mShownRooms.get(markerPosition);
        // Stays 1 until a cross point has stored a set.
        int ongoingSet = new SharedPreferencesManager(requireContext()).getInt("ongoingSetValue", 1);
        // With cross points present, an ongoing set of 2 and a room of set 1, nothing happens;
        // without cross points the set is not checked at all.
        if (room.canPlayStop() && (mCrossPoints.isEmpty() || ongoingSet == room.getSetValue())) {
            room.setStopPlayCount(room.getStopPlayCount() + 1);
            // The room's full-list position goes back as for marker taps, but with the navigation
            // flag in place of false.
            TourListFragment.returnRoom(requireActivity(), mRooms.indexOf(room), mStartNavigation);
        }
    }

    @Override
    public void onCrossPointReached(int markerPosition) {
        FileLog.d(TAG, "onCrossPointReached " + markerPosition);
        try {
            // markerPosition must index mCrossPoints; a to-set that is not an integer is only
            // logged below and leaves the set unchanged.
            int toSet = Integer.parseInt(mCrossPoints.get(markerPosition).getToSet());
            SharedPreferencesManager preferences = new SharedPreferencesManager(requireContext());
            // Only a change is written and announced, so passing the same cross point again stays
            // silent.
            if (preferences.getInt("ongoingSetValue", 1) != toSet) {
                preferences.putInt("ongoingSetValue", toSet);
                preferences.commit();
                Toast.makeText(requireContext(), String.format(Locale.ENGLISH, "Update in set value to %d", toSet), Toast.LENGTH_SHORT).show();
            }
        } catch (NumberFormatException nfe) {
            FileLog.d(TAG, "NumberFormatException for cross point " + nfe.getMessage());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // in navigation the camera follows the user
        if (mStartNavigation && mMap != null) {
            // newLatLng keeps the current zoom and only recenters.
            mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        }
    }

    /**
     * MapView must receive the host's lifecycle calls; start and resume are forwarded after super,
     * pause and stop before it.
     */
    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mMapView.onStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view is null once onDestroyView has run, and state can still be saved after
        // that.
        if (mMapView != null) {
            Bundle mapViewState = new Bundle();
            mMapView.onSaveInstanceState(mapViewState);
            outState.putBundle(MAP_VIEW_STATE, mapViewState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onDestroyView() {
        // After this no tracker callback reaches the fragment, which matters since the view fields
        // are nulled below.
        tourGeofenceTracker.removeListener(this);
        if (mTurnByTurn) {
            // Clears the steps that onCreateView set for turn by turn.
            tourGeofenceTracker.clearStepsToMonitor();
        }
        // MapView.onDestroy runs before the reference is dropped so the map can free its
        // resources.
        mMapView.onDestroy();
        mMapView = null;
        mMap = null;
        mInstructionView = null;
        super.onDestroyView();
    }
}
