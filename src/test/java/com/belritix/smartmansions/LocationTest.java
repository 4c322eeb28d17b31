/*
 * Drives Google-map tours and a ride end to end under Robolectric: tests grant location, open a
 * tour through AppDriver, feed GPS fixes with fix() and then check the tour pager's page, toasts,
 * dialogs and started intents. Every fix goes through fix() so that both the real clock and the
 * main looper move past the app's rate limits. fix, dialogsWith and current are package-visible
 * statics, and MapScreenTest reuses them. rate() walks the pages until the rating dialog appears
 * and accepts it.
 */
package com.belritix.smartmansions;

import static com.belritix.smartmansions.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.actiontour.android.location.ForegroundOnlyLocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Location jobs of Google-map tours, and rides, each started from HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    // a GPS fix; the tracker's 1 s check-in rule reads the real clock (idling does not move it)
    // and the LocationManager drops fixes within the 5 s update interval
    static void fix(double latitude, double longitude) throws InterruptedException {
        // Sleeping moves System.currentTimeMillis on, which the 1 s check-in rule compares, so
        // back-to-back fixes never fall inside the same second.
        Thread.sleep(1100);
        // Advances the paused main looper 6 s, past the 5 s update interval, so the shadow
        // LocationManager delivers this fix instead of dropping it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Both timestamps are taken after the waits, so the fix carries the current clocks.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Lets the listeners and the tour's reaction run before the caller asserts.
        idle();
    }

    // shown dialogs holding the text (the maps library adds its own: no Play services here)
    static int dialogsWith(int textRes) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog counts once however often the text appears in it; texts() walks the whole
            // decor view and skips views that are not visible.
            count += AppDriver.texts(dialog.getWindow().getDecorView()).contains(app().getString(textRes)) ? 1 : 0;
        }
        return count;
    }

    /**
     * Index, from 0, of the room page the tour pager shows.
     */
    static int current(TourActivity tour) {
        return ((ViewPager) tour.findViewById(R.id.tour_image_view)).getCurrentItem();
    }

    private static TourActivity open(String tour) {
        // Granted before openTour, so the permission is already in place when the tour activity is
        // created.
        grantLocation();
        return openTour(tour).get();
    }

    private static String chosenUrl(TourActivity tour) {
        // Fails unless the next started activity is a chooser; the maps URL is read from the
        // intent wrapped in EXTRA_INTENT.
        Intent chooser = shadowOf(tour).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
    }

    @Test
    public void aFixInARoomsRadiusOpensItAndANonMultiplayRoomOnlyOnce() throws Exception {
        TourActivity tour = open("Garden Walk");
        // A fix at 51.502 opens page 2, and one at 51.501 opens page 1.
        fix(51.502, -0.12);
        assertEquals(2, current(tour));
        fix(51.501, -0.12);
        assertEquals(1, current(tour));
        // Back inside page 2's radius, the pager stays on 1 because that room does not open a
        // second time.
        fix(51.502, -0.12);
        assertEquals(1, current(tour));
    }

    @Test
    public void aCrossPointChangesTheSetWhoseRoomsAloneTriggerOnEveryWalk() throws Exception {
        // Each pass opens a fresh tour activity; the toast count reaching 1 and then 2 shows that
        // the cross point fires again on the new walk.
        for (int walk = 1; walk <= 2; walk++) {
            TourActivity tour = open("Garden Walk");
            fix(51.5025, -0.12);
            assertEquals(walk, ShadowToast.shownToastCount());
            assertEquals("Update in set value to 2", ShadowToast.getTextOfLatestToast());
            // With set 2 active, 51.501 opens page 0, whereas in the first test the same fix
            // opened page 1, so the active set decides which room a spot triggers.
            fix(51.501, -0.12);
            assertEquals(0, current(tour));
            fix(51.5025, -0.1215);
            assertEquals(3, current(tour));
        }
    }

    @Test
    public void farFromTheStartTheDirectionsDialogComesOnceAndOpensGoogleMaps() throws Exception {
        TourActivity tour = open("Garden Walk");
        // 51.51 lies north of the start at 51.5,-0.12 (the daddr asserted below), far enough to
        // raise the directions dialog, which is captured now before anything else is shown.
        fix(51.51, -0.12);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A second far fix does not add another dialog with the text.
        fix(51.52, -0.12);
        assertEquals(1, dialogsWith(R.string.popup_take_me_to_start));
        // The positive button routes to the tour's start through a chooser wrapping a Google Maps
        // URL.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("http://maps.google.com/maps?daddr=51.5,-0.12", chosenUrl(tour));

        openTour("Garden Walk");
        fix(51.51, -0.12);
        assertEquals(1, dialogsWith(R.string.popup_take_me_to_start));
    }

    @Test
    public void directionsOpenTurnByTurnNavigationOrAGoogleMapsRouteFromHere() throws Exception {
        TourActivity route = open("Garden Route");
        click(page(route, 0), R.id.directions_button);
        // The route tour hands its directions to TourMapActivity with both navigation flags set.
        Intent navigation = start(TourMapActivity.class, route).getIntent();
        assertTrue(navigation.getBooleanExtra("ShowNavigation", false));
        assertTrue(navigation.getBooleanExtra("ShowTurnByTurnNavigation", false));

        TourActivity walk = openTour("Garden Walk").get();
        click(page(walk, 0), R.id.directions_button);
        // Before any fix the walk's button starts nothing; after one, saddr is that fix
        // (51.5005,-0.12) and daddr is the tour's start.
        assertNull(shadowOf(walk).getNextStartedActivity());
        fix(51.5005, -0.12);
        click(page(walk, 0), R.id.directions_button);
        assertEquals("https://maps.google.com/maps?f=d&hl=en&saddr=51.5005,-0.12&daddr=51.5,-0.12", chosenUrl(walk));
    }

    @Test
    public void walkingAStepShowsTheNextInstructionThenArrivalAndLeavingClearsTheSteps() throws Exception {
        TourActivity tour = open("Garden Route");
        // directions.json in the app's files dir exists once the tour is open and holds the step
        // text that is checked below.
        File directions = new File(app().getFilesDir(), "directions.json");
        assertTrue(new String(Files.readAllBytes(directions.toPath())).contains("at the fountain"));
        click(page(tour, 0), R.id.directions_button);
        ActivityController<TourMapActivity> map = start(TourMapActivity.class, tour);
        View screen = map.get().getWindow().getDecorView();
        fix(51.5005, -0.12);
        // A fix on the first step shows its instruction on the map screen.
        assertEquals("Turn left at the fountain", text(screen, R.id.tour_map_instruction));
        fix(51.5015, -0.121);
        // A fix further along the route shows the arrival text instead.
        assertEquals("You have arrived at your destination", text(screen, R.id.tour_map_instruction));

        // Backing out of the map and destroying it must end the ongoing step, so a later fix on
        // the first step's spot leaves getOngoingStep null.
        map.get().onBackPressed();
        map.pause().stop().destroy();
        fix(51.5005, -0.12);
        assertNull(tour.tourGeofenceTracker.getOngoingStep());
    }

    @Test
    public void aGoogleMapTourClosedBeforeTheLocationServiceConnectsClosesCleanly() {
        // An unbindable service means the connection never arrives; the test passes if tearing
        // down the unconnected tour throws nothing.
        shadowOf(app()).declareComponentUnbindable(new ComponentName(app(), ForegroundOnlyLocationService.class));
        grantLocation();
        openTour("Garden Walk").pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "mcc998")
    public void ridesListOpenLeaveToTheDownloadPopupAndLogOutForgetsTheRating() throws Exception {
        // Under the mcc998 qualifier the home list has a single row, the ride.
        ListView home = AppDriver.home().get().findViewById(R.id.home_tour_list);
        assertEquals(1, home.getCount());
        assertEquals("Coast Ride", home.getItemAtPosition(0));

        TourActivity ride = open("Coast Ride");
        assertNotNull(rate(ride));
        click(ride.getWindow().getDecorView(), R.id.action_bar_menu_button);
        // Menu item 2 logs out; the final assert shows that the rating is asked for again
        // afterwards.
        shadowOf((ListView) ride.findViewById(R.id.main_menu_list)).performItemClick(2);

        ride.onBackPressed();
        // Back raises the exit dialog and its button2 confirms leaving; the ride finishes only
        // after its background reload, which is why waitToLeave polls.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        waitToLeave(ride);
        assertTrue(ride.isFinishing());
        // The popup is started on the application, not the activity, so it needs
        // FLAG_ACTIVITY_NEW_TASK; the test then builds it from that intent.
        Intent popupIntent = shadowOf(app()).getNextStartedActivity();
        assertTrue((popupIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        DownloadToursPopupActivity popup = Robolectric.buildActivity(DownloadToursPopupActivity.class, popupIntent).setup().get();
        assertEquals("Coast Ride", ((ListView) popup.findViewById(R.id.download_tours_list)).getItemAtPosition(0));
        click(popup.getWindow().getDecorView(), R.id.download_tours_close_button);
        assertTrue(popup.isFinishing());

        assertNotNull(rate(openTour("Coast Ride").get()));
    }

    // visits stops until the rating dialog is due and rates; the dialog, or null when none came
    private static DialogFragment rate(TourActivity tour) {
        // Visiting pages 1, 2 and then 1 again makes the rating dialog due; idling after each move
        // lets the page-change work run.
        for (int position : new int[] {1, 2, 1}) {
            ((ViewPager) tour.findViewById(R.id.tour_image_view)).setCurrentItem(position);
            idle();
        }
        DialogFragment rating = (DialogFragment) tour.getSupportFragmentManager().findFragmentByTag("rating_dialog");
        // No dialog means none was due; otherwise its positive button submits the rating.
        if (rating != null) {
            ((AlertDialog) rating.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        return rating;
    }
}
