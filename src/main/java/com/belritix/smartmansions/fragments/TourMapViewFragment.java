package com.belritix.smartmansions.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Google map of the tour: a marker per room (a tap returns that room to the tour screen) and,
 * with turn by turn navigation, the instruction of the step the user walks on.
 */
public class TourMapViewFragment extends Fragment implements OnMapReadyCallback, GeofenceTrackerListener {
    public static final String TAG = "TourGoogleMapView";
    private static final String MAP_VIEW_STATE = "map_view_state";
    private static final float ROOM_ZOOM = 17f;

    @Inject
    TourGeofenceTracker tourGeofenceTracker;

    private final String mTourName;
    private final ArrayList<TMansionRoom> mRooms;
    private final int mRoomPosition;
    private final boolean mStartNavigation;
    private final boolean mTurnByTurn;
    private MapView mMapView;
    private GoogleMap mMap;
    private TextView mInstructionView;

    public TourMapViewFragment(TTour tour, TRide ride, ArrayList<TMansionRoom> rooms, ArrayList<TCrossPoint> crossPoints, int roomPosition,
                               int tourType, String kmlPath, String contentPath, boolean startNavigation, boolean turnByTurn) {
        mTourName = tour != null ? tour.getName() : (ride != null ? ride.getName() : null);
        mRooms = rooms != null ? rooms : new ArrayList<>();
        mRoomPosition = roomPosition;
        mStartNavigation = startNavigation;
        mTurnByTurn = turnByTurn;
    }

    @Override
    public void onAttach(Context context) {
        ((SmartMansionApplication) context.getApplicationContext()).applicationComponent.inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FileLog.d(TAG, "onCreateView for tour " + mTourName + " navigation " + mStartNavigation + " turn by turn " + mTurnByTurn);
        final View v = inflater.inflate(R.layout.fragment_tour_map_view, container, false);
        mInstructionView = v.findViewById(R.id.tour_map_instruction);
        mMapView = v.findViewById(R.id.tour_map_view);
        mMapView.onCreate(savedInstanceState != null ? savedInstanceState.getBundle(MAP_VIEW_STATE) : null);
        mMapView.getMapAsync(this);

        // nothing below waits for the map: it may never be ready (no Google Play services)
        tourGeofenceTracker.addListener(this);
        if (mTurnByTurn) {
            tourGeofenceTracker.setStepsToMonitor(WayPointManagerImpl.loadSteps(requireContext()));
        }
        return v;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        FileLog.d(TAG, "onMapReady");
        mMap = googleMap;
        for (int i = 0; i < mRooms.size(); i++) {
            TMansionRoom room = mRooms.get(i);
            Marker marker = mMap.addMarker(new MarkerOptions().position(getRoomLatLng(room))
                    .title(room.getRoomNumber() + " " + room.getRoomTitle()));
            marker.setTag(i);
        }
        if (mRoomPosition >= 0 && mRoomPosition < mRooms.size()) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getRoomLatLng(mRooms.get(mRoomPosition)), ROOM_ZOOM));
        }
        mMap.setOnMarkerClickListener(marker -> {
            FileLog.d(TAG, "room chosen on map at " + marker.getTag());
            TourListFragment.returnRoom(requireActivity(), (Integer) marker.getTag());
            return true;
        });
    }

    private LatLng getRoomLatLng(TMansionRoom room) {
        return new LatLng(Double.parseDouble(room.getRoomLattitude()), Double.parseDouble(room.getRoomLongitude()));
    }

    @Override
    public void onStepStarted(Step step) {
        if (step == null || mInstructionView == null) {
            return;
        }
        FileLog.d(TAG, "onStepStarted " + step.getHtmlInstruction());
        if (tourGeofenceTracker.isLastStep(step)) {
            mInstructionView.setText(R.string.tour_map_arrival_text);
        } else {
            mInstructionView.setText(HtmlCompat.fromHtml(step.getHtmlInstruction(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
        mInstructionView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGeofenceReached(int markerPosition) {
        FileLog.d(TAG, "onGeofenceReached " + markerPosition);
        if (mMap != null && markerPosition >= 0 && markerPosition < mRooms.size()) {
            mMap.animateCamera(CameraUpdateFactory.newLatLng(getRoomLatLng(mRooms.get(markerPosition))));
        }
    }

    @Override
    public void onCrossPointReached(int markerPosition) {
        FileLog.d(TAG, "onCrossPointReached " + markerPosition);
    }

    @Override
    public void onLocationChanged(Location location) {
        // in navigation the camera follows the user
        if (mStartNavigation && mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        }
    }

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
        tourGeofenceTracker.removeListener(this);
        if (mTurnByTurn) {
            tourGeofenceTracker.clearStepsToMonitor();
        }
        mMapView.onDestroy();
        mMapView = null;
        mMap = null;
        mInstructionView = null;
        super.onDestroyView();
    }
}
