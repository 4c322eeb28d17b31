/*
 * Stand-in for SlidingMenu's SlidingFragmentActivity (jfeinstein10), which no registry here serves:
 * the behind view is laid over the content view and handed to the activity's SlidingMenu.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu();
    }

    public void setBehindContentView(int layoutResId) {
        View behindView = getLayoutInflater().inflate(layoutResId, null);
        addContentView(behindView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mSlidingMenu.setBehindView(behindView);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }
}
