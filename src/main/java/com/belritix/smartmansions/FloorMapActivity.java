/*
 * Reads a mode flag and tour details from intent extras and places one fragment in
 * fragment_container. When "Map" is true, that fragment is a FloorMapViewFragment for the selected
 * room's map path; otherwise it is a TourListFragment. Rooms come from the application's tour
 * lookup, and an unknown tour yields an empty list.
 */
package com.belritix.smartmansions;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.fragments.FloorMapViewFragment;
import com.belritix.smartmansions.fragments.TourListFragment;
import com.belritix.smartmansions.utils.FileLog;

import java.util.ArrayList;

/**
 * Image floor map of the selected room, or the tour's room list; a room chosen in the list
 * goes back to the tour screen as the list's result.
 */
public class FloorMapActivity extends FragmentActivity {
    public static final String TAG = "FloorMapView";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_floor_map);
        findViewById(R.id.floor_map_back_button).setOnClickListener(v -> finish());

        boolean showMap = getIntent().getBooleanExtra("Map", false);
        // Defaults to 0, the first room, when the extra is absent.
        int roomPosition = getIntent().getIntExtra("SelectedRoom", 0);
        String mansionId = getIntent().getStringExtra("extra_mansion_id");
        String tourName = getIntent().getStringExtra("extra_mansion_tour_name");
        String floorName = getIntent().getStringExtra("SelectedFloorName");
        int tourType = getIntent().getIntExtra("TourType", 0);
        FileLog.d(TAG, "onCreate map " + showMap + " room " + roomPosition + " of " + tourName);

        // After recreation the fragment manager restores the fragment it already holds, so
        // replacing it again here would rebuild it needlessly.
        if (savedInstanceState != null) {
            return;
        }
        Fragment content;
        if (showMap) {
            ArrayList<TMansionRoom> rooms = getRooms(mansionId, tourName);
            // Example: a tour with 3 rooms accepts positions 0 to 2. Position 3, a negative value,
            // or an unknown tour (empty list) closes the screen without showing a map.
            if (roomPosition < 0 || roomPosition >= rooms.size()) {
                FileLog.d(TAG, "no room at " + roomPosition);
                finish();
                return;
            }
            content = new FloorMapViewFragment(rooms.get(roomPosition).getMapPath());
        } else {
            content = new TourListFragment(mansionId, tourName, roomPosition, floorName, tourType, false);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, content).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG);
    }

    private ArrayList<TMansionRoom> getRooms(String mansionId, String tourName) {
        TTour tour = ((SmartMansionApplication) getApplication()).getSmartMansionApp().findTour(mansionId, tourName);
        return tour != null ? tour.getRoomList() : new ArrayList<>();
    }
}
