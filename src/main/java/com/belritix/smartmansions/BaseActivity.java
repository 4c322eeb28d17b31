/*
 * Base for the sliding-menu tour screens. It keeps a title resource given by the subclass
 * constructor, which initializeBaseView applies. It builds a FeatureConfiguration from resources
 * in onCreate and forwards analytics events to the application's instrumentation.
 */
package com.belritix.smartmansions;

import android.os.Bundle;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of the tour screens: feature configuration, title and event tracking.
 */
public class BaseActivity extends SlidingFragmentActivity {
    private final int mTitleRes;
    /**
     * Null until onCreate, so subclasses must call super.onCreate before reading it.
     */
    protected FeatureConfiguration mFeatureConfiguration;

    public BaseActivity(int titleRes) {
        mTitleRes = titleRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFeatureConfiguration = new FeatureConfigurationImpl(getResources());
    }

    protected void initializeBaseView() {
        setTitle(mTitleRes);
    }

    /**
     * Sends a "View" event under the given screen name; sendClickEventTracking instead uses this
     * activity's simple class name as the screen.
     */
    public void sendEventTracking(String screen, String label) {
        ((SmartMansionApplication) getApplication()).getInstrumentation().sendEvent(screen, "View", label);
    }

    public void sendClickEventTracking(String action, String label) {
        ((SmartMansionApplication) getApplication()).getInstrumentation().sendEvent(getClass().getSimpleName(), action, label);
    }
}
