package com.belritix.smartmansions.rating;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;

/**
 * Decides when to ask for an app rating (once per tour, after a few stops) and opens the store page.
 */
public class AppRating {

    public static final String TAG = "AppRating";

    // the rating dialog shows when this many stops of a tour have been visited
    private static final int STOPS_BEFORE_RATING = 3;

    /**
     * The tour name is appended to both keys, so each tour keeps its own count and completion
     * flag.
     */
    private static final String KEY_STOP_COUNT = "rating_stop_count_";
    private static final String KEY_RATING_COMPLETED = "rating_completed_";

    private final Activity mActivity;
    private final SharedPreferencesManager mPrefs;

    public AppRating(Activity activity, SharedPreferencesManager prefs) {
        mActivity = activity;
        mPrefs = prefs;
    }

    // counts the stop for the tour and says whether the rating dialog is due now.
    // tour is null for rides: the state is kept by tour name.
    public boolean canShow(TTour tour, String tourName, String roomName) {
        // Once completed, stops of the tour are no longer counted.
        if (mPrefs.getBoolean(KEY_RATING_COMPLETED + tourName, false)) {
            FileLog.d(TAG, "rating already completed for " + tourName);
            return false;
        }
        // The count keeps rising until completion, and only the third stop returns true. For
        // example, stops 1 and 2 give false, 3 gives true, and 4 and later give false even if the
        // rating was never completed.
        int stops = mPrefs.getInt(KEY_STOP_COUNT + tourName, 0) + 1;
        mPrefs.putInt(KEY_STOP_COUNT + tourName, stops);
        mPrefs.apply();
        FileLog.d(TAG, "stop " + roomName + " is visit " + stops + " of tour " + tourName);
        return stops == STOPS_BEFORE_RATING;
    }

    public void handleRatingCompletePreference(String tourName, boolean completed) {
        mPrefs.putBoolean(KEY_RATING_COMPLETED + tourName, completed);
        mPrefs.apply();
    }

    // opens the app's page in the store app, or in the browser when there is no store app
    public void rateUsNow() {
        String packageName = mActivity.getPackageName();
        try {
            // The market scheme opens the store app; with no app to handle it,
            // ActivityNotFoundException leads to the web page.
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    // forgets the tour's rating state
    public void handleLogout(String tourName) {
        FileLog.d(TAG, "handleLogout for " + tourName);
        // With the count back at 0, the dialog is due again on the third stop after this.
        mPrefs.putBoolean(KEY_RATING_COMPLETED + tourName, false);
        mPrefs.putInt(KEY_STOP_COUNT + tourName, 0);
        mPrefs.commit();
    }
}
