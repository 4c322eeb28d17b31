/*
 * Builds the launcher list either from the user's rides or from every tour of every mansion,
 * depending on the enable_ride_feature resource. Tapping a row starts TourActivity for that tour.
 * Rows are addressed by position: the titles and both member lists are filled in the same order,
 * so one list position indexes all three.
 */
package com.belritix.smartmansions;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.belritix.smartmansions.app.SmartMansionApp;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.utils.FileLog;

import java.util.ArrayList;

/**
 * Launcher screen: lists the tours of the catalogue (or the user's rides) and opens the chosen one.
 */
public class HomeActivity extends FragmentActivity {

    public static final String TAG = "HomeActivity";

    private static final int REQUEST_CODE_TOUR = 1000;

    // parallel lists: the tour and its mansion id (null for rides)
    private final ArrayList<TTour> mTours = new ArrayList<>();
    private final ArrayList<String> mMansionIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        setContentView(R.layout.activity_home);

        ArrayList<String> titles = new ArrayList<>();
        SmartMansionApp app = ((SmartMansionApplication) getApplication()).getSmartMansionApp();
        if (getResources().getBoolean(R.bool.enable_ride_feature)) {
            for (TTour ride : app.getUser().getRides()) {
                mTours.add(ride);
                // Rides have no mansion id; the null entry keeps both lists aligned by index.
                mMansionIds.add(null);
                titles.add(ride.getName());
            }
        } else {
            for (TMansion mansion : app.getMansions()) {
                for (TTour tour : mansion.getTours()) {
                    mTours.add(tour);
                    mMansionIds.add(mansion.getId());
                    // Example: mansion id "M1" with tour "Ballroom" gives the row title "M1 –
                    // Ballroom".
                    titles.add(mansion.getId() + " – " + tour.getName());
                }
            }
        }

        ListView listView = findViewById(R.id.home_tour_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener((parent, view, position, id) -> openTour(position));
    }

    private void openTour(int position) {
        TTour tour = mTours.get(position);
        FileLog.d(TAG, "openTour : " + tour.getName());
        Intent intent = new Intent(this, TourActivity.class);
        // For a ride this extra is null.
        intent.putExtra("extra_mansion_id", mMansionIds.get(position));
        intent.putExtra("extra_mansion_tour_name", tour.getName());
        // a tour whose name is not its main tour's name is a demo tour
        intent.putExtra("TourType", tour.getName().equals(tour.getMainTourName()) ? 0 : 1);
        startActivityForResult(intent, REQUEST_CODE_TOUR);
    }
}
