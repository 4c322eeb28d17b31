package com.belritix.smartmansions;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actiontour.android.location.ForegroundOnlyLocationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The host's part, as Android does it: binds the location service, grants location, opens tours
 * from HomeActivity, hands results back and idles the main looper.
 */
public class AppDriver {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ForegroundOnlyLocationService sLocationService;

    // the system binds ForegroundOnlyLocationService for the activities of this app
    public static ForegroundOnlyLocationService locationService() {
        // Robolectric gives each test a new Application, and the binding lives on that
        // application's shadow, so a service left from an earlier test is rebuilt and bound again.
        if (sLocationService == null || sLocationService.getApplication() != app()) {
            // The binder is registered for the component so that bindService from any activity
            // connects to this same instance.
            sLocationService = Robolectric.buildService(ForegroundOnlyLocationService.class).create().get();
            shadowOf(app()).setComponentNameAndServiceForBindService(
                    new ComponentName(app(), ForegroundOnlyLocationService.class), sLocationService.onBind(new Intent()));
        }
        return sLocationService;
    }

    public static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static ActivityController<HomeActivity> home() {
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    // taps the home list row that contains the text (or the first row) and starts the tour it asks for
    public static ActivityController<TourActivity> openTour(String rowText) {
        locationService();
        HomeActivity home = home().get();
        ListView list = home.findViewById(R.id.home_tour_list);
        int position = 0;
        // The last row whose text ends with rowText wins; a null rowText or no match taps row 0.
        for (int i = 0; rowText != null && i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().endsWith(rowText)) {
                position = i;
            }
        }
        list.performItemClick(null, position, position);
        // The click only asks for the tour; start builds it from the intent HomeActivity issued.
        ActivityController<TourActivity> tour = start(TourActivity.class, home);
        idle();
        return tour;
    }

    // starts the activity that the caller asked for, as the system would
    public static <T extends Activity> ActivityController<T> start(Class<T> type, Activity caller) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Reading the next started activity consumes it, so each started intent can be picked up
        // once; nothing started, or another class, fails here.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    // the view of the tour's page at the position
    public static View page(TourActivity tour, int position) {
        return tour.pagerAdapter.getCachedItem(position).getView();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    // a finger on the window where the view is drawn
    public static void touch(Activity screen, int id) {
        View view = screen.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Window coordinates of the view's centre, e.g. a 100×40 view at (10, 200) gets DOWN
            // and UP at (60, 220).
            screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        idle();
    }

    public static void backKey(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    // a tour leaves once its ReloadTask has updated the data on a background thread
    public static void waitToLeave(Activity screen) throws InterruptedException {
        // Up to 100 rounds of 20 ms, about 2 s of real time, because the background thread runs on
        // the wall clock while the main looper is paused. It returns quietly on timeout, so
        // callers assert isFinishing themselves.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    public static void idle() {
        // Ten 50 ms steps move the paused main looper 500 ms, also running posts that earlier
        // posts scheduled.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    // the texts that the user sees under the view, one per line
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        // A hidden view hides its whole subtree, so its children add nothing; empty texts add no
        // line.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        // Children follow the parent's own text, so lines come in drawing-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
