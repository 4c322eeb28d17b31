/*
 * Lists a tour's rooms, filtered by the map screen's search, and returns the picked room to the
 * calling activity as a result. onCreate finds the tour from the arguments and keeps its live room
 * list; onCreateView builds an empty adapter and fills it. Every search rebuilds mShownRooms and
 * the adapter together so their rows match, and a tap maps the shown row back to the room's index
 * in the full list before the activity finishes.
 */
package com.belritix.smartmansions.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourMapActivity;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.utils.FileLog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The tour's rooms as a list; a tap returns that room to the tour screen.
 */
public class TourListFragment extends Fragment implements TourMapActivity.SearchExecuted, AdapterView.OnItemClickListener {
    public static final String TAG = "TourListView";
    private static final String EXTRA_MANSION_ID = "extra_mansion_id";
    private static final String EXTRA_TOUR_NAME = "extra_mansion_tour_name";
    private static final String EXTRA_ROOM_POSITION = "extra_room_position";
    private static final String EXTRA_FLOOR_NAME = "extra_floor_name";
    private static final String EXTRA_TOUR_TYPE = "extra_tour_type";
    private static final String EXTRA_SHOW_MESSAGE = "extra_show_message";

    private ListView mListView;
    private ArrayAdapter<String> mAdapter;
    // the tour's full room list and the rooms the list shows
    private ArrayList<TMansionRoom> mRooms = new ArrayList<>();
    /**
     * Parallel to the adapter: row i of the list is mShownRooms[i], which is how onItemClick finds
     * the room.
     */
    private final ArrayList<TMansionRoom> mShownRooms = new ArrayList<>();
    /**
     * Index in the full room list to highlight, or -1 when none was passed.
     */
    private int mRoomPosition;
    private int mTourType;

    public TourListFragment() {
    }

    public TourListFragment(String mansionId, String tourName, int roomPosition, String floorName, int tourType, boolean showMessage) {
        Bundle args = new Bundle();
        args.putString(EXTRA_MANSION_ID, mansionId);
        args.putString(EXTRA_TOUR_NAME, tourName);
        args.putInt(EXTRA_ROOM_POSITION, roomPosition);
        args.putString(EXTRA_FLOOR_NAME, floorName);
        args.putInt(EXTRA_TOUR_TYPE, tourType);
        args.putBoolean(EXTRA_SHOW_MESSAGE, showMessage);
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers for searches only under TourMapActivity; in any other host the list keeps its
        // first, unfiltered content.
        if (context instanceof TourMapActivity) {
            ((TourMapActivity) context).setSearchExcutedListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        mRoomPosition = args.getInt(EXTRA_ROOM_POSITION, -1);
        mTourType = args.getInt(EXTRA_TOUR_TYPE, 0);
        String mansionId = args.getString(EXTRA_MANSION_ID);
        String tourName = args.getString(EXTRA_TOUR_NAME);
        FileLog.d(TAG, "rooms of " + tourName + " on floor " + args.getString(EXTRA_FLOOR_NAME));

        // If no tour is found the room list stays empty, and the screen shows no rows.
        TTour tour = ((SmartMansionApplication) requireActivity().getApplication()).getSmartMansionApp().findTour(mansionId, tourName);
        if (tour != null) {
            mRooms = tour.getRoomList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_tour_list, container, false);
        TextView message = v.findViewById(R.id.tour_list_message);
        message.setVisibility(requireArguments().getBoolean(EXTRA_SHOW_MESSAGE) ? View.VISIBLE : View.GONE);

        mListView = v.findViewById(R.id.tour_list);
        mAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_activated_1, new ArrayList<>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // First fill with no filter, which also highlights the passed room.
        showRooms("");
        return v;
    }

    @Override
    public void onSearchExecuted(String query) {
        FileLog.d(TAG, "onSearchExecuted " + query);
        // Searches that arrive before the view exists are ignored, because the adapter and list
        // are created in onCreateView.
        if (mAdapter != null) {
            showRooms(query);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TMansionRoom room = mShownRooms.get(position);
        // Converts the shown row to the full-list index: with rooms 1 to 12 and only rooms 2 and
        // 12 matching, row 1 is room 12 and the result is 11.
        int roomPosition = mRooms.indexOf(room);
        FileLog.d(TAG, "room chosen " + room.getRoomNumber() + " at " + roomPosition);
        returnRoom(requireActivity(), roomPosition, false);
    }

    // hands the room (its index in the tour's full room list) back to the tour screen, which then goes on
    // navigating on the map or not
    static void returnRoom(Activity activity, int roomPosition, boolean navigation) {
        // The result carries the full-list index, so the receiver can use it directly against the
        // tour's room list.
        Intent data = new Intent();
        data.putExtra("extra_room_position", roomPosition);
        data.putExtra("extra_navigation_data", navigation);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    // rooms whose number or title contain the query (all for an empty one); a demo tour lists only its available rooms
    private void showRooms(String query) {
        // Matching is a case-insensitive substring test on the number and title joined by a space,
        // so a query can hit either part or span both, such as "3 lib".
        String filter = query == null ? "" : query.trim().toLowerCase(Locale.getDefault());
        mShownRooms.clear();
        mAdapter.clear();
        for (TMansionRoom room : mRooms) {
            // For tour type 1 a room is listed only when its stop-available text equals "Yes" in
            // any case; a null text fails the test and skips the room.
            if (mTourType == 1 && !"Yes".equalsIgnoreCase(room.getRoomStopAvailableText())) {
                continue;
            }
            String title = room.getRoomNumber() + " " + room.getRoomTitle();
            if (TextUtils.isEmpty(filter) || title.toLowerCase(Locale.getDefault()).contains(filter)) {
                mShownRooms.add(room);
                mAdapter.add(title);
            }
        }

        // Clears the old highlight, then checks the passed room again only if it is still among
        // the shown rows; a filter that hides it leaves nothing selected.
        mListView.clearChoices();
        // The bounds check covers the -1 default and any position past the end of the room list.
        if (mRoomPosition >= 0 && mRoomPosition < mRooms.size()) {
            int shownPosition = mShownRooms.indexOf(mRooms.get(mRoomPosition));
            if (shownPosition >= 0) {
                mListView.setItemChecked(shownPosition, true);
                mListView.setSelection(shownPosition);
            }
        }
    }
}
