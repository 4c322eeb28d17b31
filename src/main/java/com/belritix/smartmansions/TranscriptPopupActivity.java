/*
 * A dialog-themed activity that shows transcript text passed in an intent extra. It closes on its
 * button or on a "finish_self" broadcast. Callers start it with launchPopupForResult, which puts
 * the text under the private extra key. No result is set, so the caller receives the default
 * canceled result.
 */
package com.belritix.smartmansions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belritix.smartmansions.utils.FileLog;

/**
 * Popup showing the transcript of a room's narration.
 */
public class TranscriptPopupActivity extends Activity implements View.OnClickListener {
    public static final String TAG = "TranscriptView";
    private static final String EXTRA_TRANSCRIPT = "extra_transcript";

    // TourActivity sends "finish_self" when it moves to another room or screen
    private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FileLog.d(TAG, "finish_self received");
            finish();
        }
    };

    /**
     * Takes an Activity rather than a Context because the popup is started for a result, reported
     * back to the caller under its request code.
     */
    public static void launchPopupForResult(Activity activity, String transcript, int requestCode) {
        Intent intent = new Intent(activity, TranscriptPopupActivity.class);
        intent.putExtra(EXTRA_TRANSCRIPT, transcript);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the window is created.
        setTheme(android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transcript_popup);

        TextView transcript = findViewById(R.id.transcript_text);
        // A missing extra gives null, and the TextView then shows no text.
        transcript.setText(getIntent().getStringExtra(EXTRA_TRANSCRIPT));
        findViewById(R.id.transcript_close_button).setOnClickListener(this);

        // Paired with unregisterReceiver in onDestroy so the receiver does not outlive the
        // activity.
        registerReceiver(mFinishReceiver, new IntentFilter("finish_self"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mFinishReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.transcript_close_button) {
            finish();
        }
    }
}
