/*
 * Shows one room's substops for the tour named in the intent. A tapped substop plays through the
 * application's AudioManager under the shared name "substop_playback", so one service is reused
 * across screens. AudioManager also stores the played index, which lets markPlayingSubstop check
 * the same row again when the screen reopens while audio still runs. A "finish_self" receiver,
 * registered in onCreate and unregistered in onDestroy, closes the screen.
 */
package com.belritix.smartmansions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TMansionSubstop;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.musicplayer.AudioManager;
import com.belritix.smartmansions.musicplayer.MusicPlayerListener;
import com.belritix.smartmansions.musicplayer.MusicService;
import com.belritix.smartmansions.utils.FileLog;

import java.util.ArrayList;

/**
 * Lists the substops of a room; a tap plays the substop's audio as the "substop_playback" service.
 */
public class SubstopActivity extends Activity implements AdapterView.OnItemClickListener {
    public static final String TAG = "SubstopView";
    private static final String SUBSTOP_PLAYBACK = "substop_playback";

    /**
     * Starts empty, so a missing tour, an out-of-range room index, or a room without substops
     * shows an empty list instead of failing.
     */
    private ArrayList<TMansionSubstop> mSubstops = new ArrayList<>();
    private AudioManager mAudioManager;
    private ListView mListView;

    // TourActivity sends "finish_self" when it moves to another room or screen
    private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FileLog.d(TAG, "finish_self received");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_substop);

        int roomIndex = getIntent().getIntExtra("SelectedRoom", 0);
        String mansionId = getIntent().getStringExtra("extra_mansion_id");
        String tourName = getIntent().getStringExtra("extra_mansion_tour_name");
        FileLog.d(TAG, "onCreate room " + roomIndex + " of tour " + tourName);

        TTour tour = ((SmartMansionApplication) getApplication()).getSmartMansionApp().findTour(mansionId, tourName);

        TextView title = findViewById(R.id.substop_room_title);
        ArrayList<String> names = new ArrayList<>();
        // Example: with 4 rooms, index 4 or -1 leaves the title blank and the list empty.
        if (tour != null && roomIndex >= 0 && roomIndex < tour.getRoomList().size()) {
            TMansionRoom room = tour.getRoomList().get(roomIndex);
            title.setText(room.getRoomTitle());
            if (room.getSubstops() != null) {
                mSubstops = room.getSubstops();
            }
        }
        for (TMansionSubstop substop : mSubstops) {
            names.add(substop.getDisplayName());
        }

        mListView = findViewById(R.id.substop_list);
        // Single-choice mode together with the activated row layout is what lets setItemChecked
        // highlight the playing row.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, names));
        mListView.setOnItemClickListener(this);

        mAudioManager = ((SmartMansionApplication) getApplication()).getAudioManager();
        // Must follow the assignment above, because markPlayingSubstop reads mAudioManager.
        markPlayingSubstop();

        // Paired with the unregister in onDestroy; dropping either one leaks the receiver or makes
        // unregistering throw.
        registerReceiver(mFinishReceiver, new IntentFilter("finish_self"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mFinishReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mSubstops directly, because the adapter's names were built from it
        // in the same order.
        TMansionSubstop substop = mSubstops.get(position);
        FileLog.d(TAG, "play substop " + substop.getDisplayName() + " : " + substop.getAudioPath());

        // The first tap creates the named service; later taps reuse it.
        MusicService service = mAudioManager.getService(SUBSTOP_PLAYBACK);
        if (service == null) {
            service = mAudioManager.createService(SUBSTOP_PLAYBACK);
        } else {
            // stop the substop that is playing
            service.processStopRequest();
        }
        service.play(substop.getAudioPath());
        // Stored so that markPlayingSubstop can later match this row by index and audio path.
        mAudioManager.setSubstopIndex(position);
    }

    // checks the row of the substop that is still playing when the screen opens again
    private void markPlayingSubstop() {
        MusicService service = mAudioManager.getService(SUBSTOP_PLAYBACK);
        int index = mAudioManager.getSubstopIndex();
        // The row is checked only when the stored index is in range for this room, that substop's
        // path equals the service's current path, and the service is playing or preparing. A
        // stopped player, or an index from another room with a different path, leaves no row
        // checked.
        if (service != null && index >= 0 && index < mSubstops.size()
                && TextUtils.equals(mSubstops.get(index).getAudioPath(), service.getPath())
                && (service.getState() == MusicPlayerListener.State.Playing
                || service.getState() == MusicPlayerListener.State.Preparing)) {
            mListView.setItemChecked(index, true);
        }
    }
}
