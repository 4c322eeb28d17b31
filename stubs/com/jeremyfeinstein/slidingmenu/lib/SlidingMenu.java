/*
 * Stand-in for the SlidingMenu library (jfeinstein10), which no registry here serves.
 * Only what the app calls: the menu is the behind view laid over the screen, shown and hidden by toggle().
 * The touch mode is kept but not used: there is no swipe gesture here.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.view.View;

public class SlidingMenu {
    public static final int TOUCHMODE_NONE = 2;

    private View mBehindView;
    private int mTouchModeAbove;
    private OnClosedListener mOnClosedListener;

    public interface OnClosedListener {
        void onClosed();
    }

    public void setBehindView(View behindView) {
        mBehindView = behindView;
        mBehindView.setVisibility(View.GONE);
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mOnClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return mBehindView != null && mBehindView.getVisibility() == View.VISIBLE;
    }

    public void toggle() {
        if (mBehindView == null) {
            return;
        }
        if (isMenuShowing()) {
            mBehindView.setVisibility(View.GONE);
            if (mOnClosedListener != null) {
                mOnClosedListener.onClosed();
            }
        } else {
            mBehindView.setVisibility(View.VISIBLE);
            mBehindView.bringToFront();
        }
    }
}
