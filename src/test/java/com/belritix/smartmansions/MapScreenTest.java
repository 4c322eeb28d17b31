/*
 * Exercises the floor-map and tour-map screens that open from a tour page's buttons. Helpers start
 * the screen the tour asked for and act on its list, map, search or menu. They then hand the
 * finished screen's result code and intent back to the tour with receiveResult, since the test
 * runner delivers no results on its own. Assertions read the tour pager's page and room text, so a
 * room chosen on a map screen is checked by where the tour lands. Location fixes, page lookup and
 * dialog counting come from LocationTest and AppDriver.
 */
package com.belritix.smartmansions;

import static com.belritix.smartmansions.AppDriver.*;
import static com.belritix.smartmansions.LocationTest.current;
import static com.belritix.smartmansions.LocationTest.dialogsWith;
import static com.belritix.smartmansions.LocationTest.fix;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.fragment.app.FragmentActivity;

import com.belritix.smartmansions.fragments.FloorMapViewFragment;
import com.belritix.smartmansions.fragments.TourListFragment;
import com.belritix.smartmansions.fragments.TourMapViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The map screens' jobs, each started from HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    private static Object content(FragmentActivity screen) {
        // The fragment currently in the container tells the map view from the list view; it is
        // null when the container holds none.
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static ListView rows(Activity screen) {
        return screen.findViewById(R.id.tour_list);
    }

    private static void tap(Activity screen, int id) {
        // Searches the whole window's decor view, so any view on the screen can be tapped, not
        // just those in the content layout.
        click(screen.getWindow().getDecorView(), id);
    }

    // the map screen that a button of the tour's first page opens
    private static ActivityController<TourMapActivity> mapScreen(TourActivity tour, int button) {
        click(page(tour, 0), button);
        // Throws an AssertionError unless the click started TourMapActivity.
        return start(TourMapActivity.class, tour);
    }

    // the finished screen's result goes back to the tour
    private static Intent handBack(TourActivity tour, ActivityController<? extends Activity> screen) {
        // A screen that has not finished has no result yet, so this is checked before the
        // hand-back.
        assertTrue(screen.get().isFinishing());
        Intent result = shadowOf(screen.get()).getResultIntent();
        // The result is matched to the request through the screen's own starting intent; idling
        // afterwards lets the tour's result handling finish.
        shadowOf(tour).receiveResult(screen.getIntent(), shadowOf(screen.get()).getResultCode(), result);
        idle();
        return result;
    }

    // taps the list's row; the room position that went back to the tour
    private static int choose(TourActivity tour, ActivityController<? extends Activity> screen, int row) {
        // The row is clicked with a null view; the screen must then finish with RESULT_OK, and a
        // missing room position reads as -1.
        rows(screen.get()).performItemClick(null, row, row);
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        return handBack(tour, screen).getIntExtra("extra_room_position", -1);
    }

    @Test
    public void imageTourFloorMapShowsTheMapAndTheListsRoomComesBack() {
        TourActivity tour = openTour("Grand Tour").get();
        click(page(tour, 0), R.id.tour_navigation_floormap_button);
        // The floor map button opens FloorMapActivity, whose fragment shows a decoded bitmap.
        FloorMapActivity floor = start(FloorMapActivity.class, tour).get();
        idle();
        assertTrue(content(floor) instanceof FloorMapViewFragment);
        assertTrue(((ImageView) floor.findViewById(R.id.floor_map_image)).getDrawable() instanceof BitmapDrawable);

        click(page(tour, 0), R.id.tour_navigation_floor_list_image_button);
        // Row 2 of the list hands back room position 2, and the tour moves to page 2, showing room
        // 103.
        assertEquals(2, choose(tour, start(FloorMapActivity.class, tour), 2));
        assertEquals(2, current(tour));
        assertEquals("103 Gallery - Donate Today", text(page(tour, 2), R.id.tour_room_details));
    }

    @Test
    public void googleTourOpensTheGoogleMapOrTheListWhoseRoomComesBack() {
        grantLocation();
        TourActivity tour = openTour("Garden Walk").get();
        ActivityController<TourMapActivity> map = mapScreen(tour, R.id.tour_navigation_floormap_button);
        // A Google tour sends MapType "google"; recreating the screen checks that the map fragment
        // comes back after recreation.
        assertEquals("google", map.getIntent().getStringExtra("MapType"));
        map.recreate();
        assertTrue(content(map.get()) instanceof TourMapViewFragment);
        Intent noRoom = new Intent(map.getIntent());
        noRoom.removeExtra("SelectedRoom");
        // Without SelectedRoom, the map screen finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(TourMapActivity.class, noRoom).setup().get().isFinishing());

        ActivityController<TourMapActivity> list = mapScreen(tour, R.id.tour_navigation_floor_list_image_button);
        // Here the row index and the room position are the same, and page 2 shows 3 Orangery.
        assertEquals(2, choose(tour, list, 2));
        assertEquals("3 Orangery", text(page(tour, current(tour)), R.id.tour_room_details));
    }

    @Test
    public void crossPointsAndRoomsOfTheOngoingSetReachedOnTheGoogleMapReachTheTour() throws Exception {
        grantLocation();
        TourActivity tour = openTour("Garden Walk").get();
        ActivityController<TourMapActivity> map = mapScreen(tour, R.id.tour_navigation_floormap_button);
        // The cross point switches the ongoing set to 2 while the map screen is open.
        fix(51.5025, -0.12);
        assertEquals("Update in set value to 2", ShadowToast.getTextOfLatestToast());
        fix(51.502, -0.12);
        // The room at 51.502 did not close the map once set 2 was active.
        assertFalse(map.get().isFinishing());
        fix(51.5025, -0.1215);
        // The room at this spot closes the map; its result carries extra_navigation_data false,
        // and the tour shows 4 Lake.
        assertFalse(handBack(tour, map).getBooleanExtra("extra_navigation_data", true));
        assertEquals("4 Lake", text(page(tour, current(tour)), R.id.tour_room_details));
    }

    @Test
    public void demoGoogleMapHandsBackTheDemosRoomsOnly() throws Exception {
        grantLocation();
        TourActivity demo = openTour("Garden Walk Demo").get();
        ActivityController<TourMapActivity> map = mapScreen(demo, R.id.tour_navigation_floormap_button);
        fix(51.502, -0.12);
        // In the demo, the fix at 51.502 closes the map with room position 2, which the tour shows
        // as 3 Orangery.
        assertEquals(2, handBack(demo, map).getIntExtra("extra_room_position", -1));
        assertEquals("3 Orangery", text(page(demo, current(demo)), R.id.tour_room_details));
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void listLandingDemoReturnsTheFullListIndexAndShowsTheImageMap() {
        TourActivity demo = openTour("Grand Tour Demo").get();
        // Under mcc999 the tour opens straight onto the list screen, so no button is clicked
        // before it is started.
        ActivityController<TourMapActivity> list = start(TourMapActivity.class, demo);
        assertEquals(2, rows(list.get()).getCount());
        // Row 1 of the two-row demo list hands back 2, the room's index in the full list, yet the
        // demo pager shows that room on page 1.
        assertEquals(2, choose(demo, list, 1));
        assertEquals(1, current(demo));

        click(page(demo, 1), R.id.tour_navigation_map_button);
        TourMapActivity map = start(TourMapActivity.class, demo).get();
        // The map button sends the full-list index 2 as SelectedRoom, and this tour gets the image
        // floor map, not the Google map.
        assertEquals(2, map.getIntent().getIntExtra("SelectedRoom", -1));
        assertTrue(content(map) instanceof FloorMapViewFragment);
    }

    @Test
    public void toggleSwitchesBetweenListAndMap() {
        grantLocation();
        TourActivity tour = openTour("Garden Walk").get();
        TourMapActivity list = mapScreen(tour, R.id.tour_navigation_floor_list_image_button).get();
        tap(list, R.id.toggle_button);
        // A toggle flips whichever view is showing: list to map here, and map to list below.
        assertTrue("the first toggle on the list shows the map", content(list) instanceof TourMapViewFragment);

        TourMapActivity map = mapScreen(tour, R.id.tour_navigation_floormap_button).get();
        tap(map, R.id.toggle_button);
        assertTrue(content(map) instanceof TourListFragment);
    }

    @Test
    public void searchFiltersTheListAndAnEmptyQueryShowsAll() {
        grantLocation();
        TourActivity tour = openTour("Garden Walk").get();
        ActivityController<TourMapActivity> list = mapScreen(tour, R.id.tour_navigation_floor_list_image_button);
        SearchView search = list.get().findViewById(R.id.search);
        // On the list screen, the extra button reveals the search field.
        tap(list.get(), R.id.floor_navigation_extra_button);
        assertEquals(View.VISIBLE, search.getVisibility());

        search.setQuery("Rose Garden", true);
        // Submitting a query hides the search field and leaves only the matching row.
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(1, rows(list.get()).getCount());
        assertEquals("2 Rose Garden", rows(list.get()).getItemAtPosition(0));
        search.setQuery("", false);
        // An empty query that is not submitted still restores all 4 rows.
        assertEquals(4, rows(list.get()).getCount());
        search.setQuery("orangery", true);
        // The lower-case "orangery" still finds the row, so matching ignores case; its row 0 hands
        // back room position 2.
        assertEquals(2, choose(tour, list, 0));
    }

    @Test
    public void nearMeChoiceSearchesGoogleMaps() {
        grantLocation();
        TourActivity tour = openTour("Garden Walk").get();
        TourMapActivity map = mapScreen(tour, R.id.tour_navigation_floormap_button).get();
        assertEquals("Near Me", text(map.getWindow().getDecorView(), R.id.floor_navigation_extra_button));
        tap(map, R.id.floor_navigation_extra_button);
        // Item 2 of the Near Me choices launches a geo query pinned to the Google Maps package, so
        // no other map app receives it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent search = shadowOf(map).getNextStartedActivity();
        assertEquals("geo:0,0?q=eaglerider", search.getDataString());
        assertEquals("com.google.android.apps.maps", search.getPackage());
    }

    @Test
    public void backReturnsToTheTourAndHomeShowsTheToursExitDialog() {
        grantLocation();
        TourActivity tour = openTour("Garden Walk").get();
        ActivityController<TourMapActivity> back = mapScreen(tour, R.id.tour_navigation_floormap_button);
        tap(back.get(), R.id.floor_navigation_back_button);
        // The back button finishes the screen with a result that raises no exit dialog on the
        // tour.
        handBack(tour, back);
        assertEquals(0, dialogsWith(R.string.exit_dialog_message));

        ActivityController<TourMapActivity> home = mapScreen(tour, R.id.tour_navigation_floormap_button);
        // touch() dispatches real down and up events at the button's centre; two taps open and
        // then close the sliding menu.
        touch(home.get(), R.id.action_bar_menu_button);
        touch(home.get(), R.id.action_bar_menu_button);
        assertFalse(home.get().getSlidingMenu().isMenuShowing());
        touch(home.get(), R.id.action_bar_menu_button);
        // With the menu open, back only closes it and leaves the screen running.
        backKey(home.get());
        assertFalse(home.get().getSlidingMenu().isMenuShowing() || home.get().isFinishing());
        touch(home.get(), R.id.action_bar_menu_button);
        shadowOf((ListView) home.get().findViewById(R.id.main_menu_list)).performItemClick(0);
        // Menu item 0 finishes with RESULT_CANCELED but still carries extra_result_data true, and
        // that makes the tour show its exit dialog with a button2.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(home.get()).getResultCode());
        assertTrue(handBack(tour, home).getBooleanExtra("extra_result_data", false));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertNotNull(exit.findViewById(R.id.button2));
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void listLandingGoogleTourOffersDirectionsOnceWhenFarFromTheStart() throws Exception {
        grantLocation();
        TourActivity tour = openTour("Garden Walk").get();
        TourMapActivity list = start(TourMapActivity.class, tour).get();
        // Under mcc999 the Google tour lands on the list fragment first.
        assertTrue(content(list) instanceof TourListFragment);
        fix(51.51, -0.12);
        assertEquals(1, dialogsWith(R.string.popup_take_me_to_start));
        fix(51.52, -0.12);
        // The second far fix leaves the count at 1, so the directions offer is not repeated.
        assertEquals(1, dialogsWith(R.string.popup_take_me_to_start));
    }
}
