/*
 * Stand-in for the SlidingMenu library (jfeinstein10), which no registry here serves.
 * Only what the app calls: the menu is the behind view under the screen's content; toggle() shows it by
 * sliding the content aside, leaving a strip of it (with the menu button) in reach.
 * The touch mode is kept but not used: there is no swipe gesture here.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.view.View;

public class SlidingMenu {
    public static final int TOUCHMODE_NONE = 2;
    private static final int BEHIND_OFFSET_DP = 60;

    private View mBehindView;
    private View mAboveView;
    private int mTouchModeAbove;
    private OnClosedListener mOnClosedListener;

    public interface OnClosedListener {
        void onClosed();
    }

    public void setBehindView(View behindView, View aboveView) {
        mBehindView = behindView;
        mAboveView = aboveView;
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

    /**
     * Shows and hides at once with no slide animation, unlike the library; onClosed fires right
     * away.
     */
    public void toggle() {
        if (mBehindView == null) {
            return;
        }
        if (isMenuShowing()) {
            mBehindView.setVisibility(View.GONE);
            mAboveView.setTranslationX(0);
            if (mOnClosedListener != null) {
                mOnClosedListener.onClosed();
            }
        } else {
            mBehindView.setVisibility(View.VISIBLE);
            float offset = BEHIND_OFFSET_DP * mAboveView.getResources().getDisplayMetrics().density;
            mAboveView.setTranslationX(mAboveView.getWidth() - offset);
        }
    }
}
