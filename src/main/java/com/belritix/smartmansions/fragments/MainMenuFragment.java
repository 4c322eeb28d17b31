/*
 * Builds the sliding menu's entries each time its view is made, pairing each title with an action
 * taken from the host activity so that a list position maps straight to the runnable at the same
 * index. Tapping an entry closes the menu first and then runs the action. Hosts other than the
 * tour and map screens get an empty menu.
 */
package com.belritix.smartmansions.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.TourMapActivity;
import com.belritix.smartmansions.utils.FileLog;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;

/**
 * Content of the sliding menu: a list of items that call the host activity's actions.
 */
public class MainMenuFragment extends Fragment {

    public static final String TAG = "MainMenuFragment";

    /**
     * Kept in step: entry i is shown at list position i and action i runs for it; addItem is the
     * only place that adds to either list.
     */
    private final ArrayList<String> mItems = new ArrayList<>();
    private final ArrayList<Runnable> mActions = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_menu, container, false);
        initMenuItems();

        ListView listView = view.findViewById(R.id.main_menu_list);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mItems));
        listView.setOnItemClickListener((parent, itemView, position, id) -> onMenuItemClick(position));
        return view;
    }

    // the items depend on the host screen
    private void initMenuItems() {
        // Cleared first because onCreateView can run again for the same fragment instance, which
        // would otherwise duplicate entries.
        mItems.clear();
        mActions.clear();
        FragmentActivity activity = getActivity();
        if (activity instanceof TourActivity) {
            final TourActivity tourActivity = (TourActivity) activity;
            // back shows the exit dialog
            addItem(R.string.menu_home, tourActivity::onBackPressed);
            addItem(R.string.menu_feedback, tourActivity::goToAppFeedback);
            // The logout entry appears only when the ride feature resource is on, so the tour
            // screen shows two or three entries.
            if (getResources().getBoolean(R.bool.enable_ride_feature)) {
                addItem(R.string.menu_logout, tourActivity::doLogoutAndGoToAuthScreen);
            }
        } else if (activity instanceof TourMapActivity) {
            addItem(R.string.menu_home, ((TourMapActivity) activity)::onMenuHomePressed);
        }
    }

    private void addItem(int titleRes, Runnable action) {
        mItems.add(getString(titleRes));
        mActions.add(action);
    }

    /**
     * The position indexes mActions directly, which lines up because the adapter shows mItems in
     * the same order; the host must be a SlidingFragmentActivity for the cast.
     */
    private void onMenuItemClick(int position) {
        FileLog.d(TAG, "menu item clicked : " + mItems.get(position));
        // close the menu before the action
        SlidingFragmentActivity activity = (SlidingFragmentActivity) getActivity();
        if (activity.getSlidingMenu().isMenuShowing()) {
            activity.getSlidingMenu().toggle();
        }
        mActions.get(position).run();
    }
}
