/*
 * Stand-in for SlidingMenu's SlidingFragmentActivity (jfeinstein10), which no registry here serves:
 * the behind view is put under the content view and both are handed to the activity's SlidingMenu;
 * the back key closes an open menu first.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.KeyEvent;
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

    /**
     * Needs setContentView first, unlike the library: the content's first child becomes the
     * sliding view.
     */
    public void setBehindContentView(int layoutResId) {
        ViewGroup content = findViewById(android.R.id.content);
        View aboveView = content.getChildAt(0);
        View behindView = getLayoutInflater().inflate(layoutResId, content, false);
        content.addView(behindView, 0);
        mSlidingMenu.setBehindView(behindView, aboveView);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.toggle();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }
}
