package com.belritix.smartmansions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.utils.FileLog;

import java.util.ArrayList;

/**
 * Popup listing the user's rides. The download server is not rebuilt: the popup shows the rides
 * already known to TUser and downloads nothing.
 */
public class DownloadToursPopupActivity extends Activity {

    public static final String TAG = "DownloadToursPopup";

    // started from the application context, so it needs a new task
    public static void launchPopup(Context context) {
        Intent intent = new Intent(context, DownloadToursPopupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the dialog theme applies to the window.
        setTheme(android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        setContentView(R.layout.activity_download_tours_popup);

        ArrayList<String> rideNames = new ArrayList<>();
        // The names are read once when the popup is created; the list does not follow later
        // changes to the user's rides.
        for (TRide ride : ((SmartMansionApplication) getApplication()).getSmartMansionApp().getUser().getRides()) {
            rideNames.add(ride.getName());
        }
        ListView listView = findViewById(R.id.download_tours_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rideNames));

        // Closing only finishes the popup; no result is set.
        findViewById(R.id.download_tours_close_button).setOnClickListener(v -> finish());
    }
}
