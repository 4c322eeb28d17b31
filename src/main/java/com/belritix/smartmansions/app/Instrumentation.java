package com.belritix.smartmansions.app;

import com.belritix.smartmansions.utils.FileLog;

/**
 * Screen and event analytics. There is no analytics service in this build: the visits and events are logged.
 */
public class Instrumentation {
    public static final String TAG = "Instrumentation";

    /**
     * Only writes the screen name to FileLog under the Instrumentation tag.
     */
    public void visitScreen(String screenName) {
        FileLog.d(TAG, "visitScreen " + screenName);
    }

    public void sendEvent(String category, String action, String label) {
        FileLog.d(TAG, "sendEvent " + category + " / " + action + " / " + label);
    }
}
