/*
 * Robolectric tests open TourActivity by tour name through AppDriver.openTour and check its pager
 * of room pages, its buttons and dialogs, and the intents or results it produces. The pager and
 * select helpers find the ViewPager by id and move it, then call idle() so the moved state is in
 * place before anything is read. Pages are read through AppDriver's page and text and driven
 * through click and touch. Started activities, results and dialogs are inspected through
 * Robolectric shadows. The fixture mansion "Test Mansion" has a three-room "Grand Tour" whose last
 * page is index 2, a two-room demo of it, "Garden Walk" and "Artists".
 */
package com.belritix.smartmansions;

import static com.belritix.smartmansions.AppDriver.backKey;
import static com.belritix.smartmansions.AppDriver.click;
import static com.belritix.smartmansions.AppDriver.idle;
import static com.belritix.smartmansions.AppDriver.openTour;
import static com.belritix.smartmansions.AppDriver.page;
import static com.belritix.smartmansions.AppDriver.text;
import static com.belritix.smartmansions.AppDriver.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansionRoom;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The tour screen's jobs, each started from HomeActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class TourScreenTest {

    private static ViewPager pager(TourActivity tour) {
        return tour.findViewById(R.id.tour_image_view);
    }

    /**
     * Callers read pages, fragments or started intents right after this, so idle() must run after
     * setCurrentItem for the page change to be processed first.
     */
    private static void select(TourActivity tour, int position) {
        pager(tour).setCurrentItem(position);
        idle();
    }

    /**
     * The details label joins room number and name, as in "101 Great Hall". On the first room the
     * previous button is empty and the next button names the following room.
     */
    @Test
    public void openTourShowsTheFirstRoomPage() {
        TourActivity tour = openTour("Grand Tour").get();
        View page = page(tour, 0);
        assertEquals("101 Great Hall", text(page, R.id.tour_room_details));
        assertEquals("Ground Floor", text(page, R.id.tour_navigation_title));
        assertEquals("Film Room", text(page, R.id.tour_room_next_button));
        assertEquals("", text(page, R.id.tour_room_previous_button));
        assertNotNull(((ImageView) page.findViewById(R.id.imageView)).getDrawable());
    }

    /**
     * The demo intent carries TourType 1 and holds only two pages. The next button on its last
     * page reads "Buy Tour" where the full tour would show a room name or "Feedback".
     */
    @Test
    public void demoTourHoldsTheAvailableRoomsAndEndsOnBuyTour() {
        TourActivity demo = openTour("Grand Tour Demo").get();
        assertEquals(1, demo.getIntent().getIntExtra("TourType", 0));
        assertEquals(2, demo.pagerAdapter.getCount());
        assertEquals("Gallery - Donate Today", text(page(demo, 0), R.id.tour_room_next_button));
        select(demo, 1);
        assertEquals("Buy Tour", text(page(demo, 1), R.id.tour_room_next_button));
    }

    /**
     * Next and previous buttons move the pager by one page, and the previous button names the room
     * before. Page 2 is the full tour's last room, so its next button reads "Feedback".
     */
    @Test
    public void nextAndPreviousButtonsAndSwipeMoveBetweenRooms() {
        TourActivity tour = openTour("Grand Tour").get();
        click(page(tour, 0), R.id.tour_room_next_button);
        assertEquals(1, pager(tour).getCurrentItem());
        assertEquals("Great Hall", text(page(tour, 1), R.id.tour_room_previous_button));
        click(page(tour, 1), R.id.tour_room_previous_button);
        assertEquals(0, pager(tour).getCurrentItem());
        select(tour, 2);
        assertEquals("103 Gallery - Donate Today", text(page(tour, 2), R.id.tour_room_details));
        assertEquals("Feedback", text(page(tour, 2), R.id.tour_room_next_button));
    }

    /**
     * Location is granted before the tour opens. The popup must finish once a new location fix
     * arrives, checked through isFinishing right after LocationTest.fix.
     */
    @Test
    public void moreButtonOpensTheTranscriptThatClosesWhenTheTourMoves() throws Exception {
        AppDriver.grantLocation();
        TourActivity tour = openTour("Garden Walk").get();
        click(page(tour, 0), R.id.more_menu_button);
        TranscriptPopupActivity popup = AppDriver.start(TranscriptPopupActivity.class, tour).get();
        assertEquals("Gate.", ((TextView) popup.findViewById(R.id.transcript_text)).getText().toString());
        LocationTest.fix(51.502, -0.12);
        assertTrue(popup.isFinishing());
    }

    /**
     * While the image is enlarged, back only hides expanded_image; the null latest dialog shows
     * the exit dialog was not opened.
     */
    @Test
    public void enlargeZoomsTheImageAndBackZoomsOut() {
        TourActivity tour = openTour("Grand Tour").get();
        ImageView expanded = tour.findViewById(R.id.expanded_image);
        click(page(tour, 0), R.id.enlarge_button);
        assertEquals(View.VISIBLE, expanded.getVisibility());
        tour.onBackPressed();
        idle();
        assertEquals(View.GONE, expanded.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * The room list is captured first so the final assertNotSame, an identity check, can prove the
     * tour's rooms were replaced after leaving.
     */
    @Test
    public void exitDialogStaysOnOkAndLeavesWithReloadedData() throws Exception {
        TourActivity tour = openTour("Grand Tour").get();
        ArrayList<TMansionRoom> rooms = ((SmartMansionApplication) tour.getApplication()).getSmartMansionApp()
                .getMansion("Test Mansion").findTourByName("Grand Tour").getRoomList();
        tour.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // button3 dismisses the dialog and keeps the tour open.
        dialog.findViewById(R.id.button3).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(tour.isFinishing());

        tour.onBackPressed();
        // button2 starts leaving, but the activity is not finishing at once; it finishes only
        // after AppDriver.waitToLeave.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        assertFalse("leaves once the data is reloaded", tour.isFinishing());
        AppDriver.waitToLeave(tour);
        assertTrue(tour.isFinishing());
        assertNotSame(rooms, ((SmartMansionApplication) tour.getApplication()).getSmartMansionApp()
                .getMansion("Test Mansion").findTourByName("Grand Tour").getRoomList());
    }

    /**
     * Selecting 1 and then 2 shows no rating dialog; moving back to 1, the third move, brings it.
     * A second run of the same moves in a fresh TourActivity shows nothing, so the dialog appears
     * only once.
     */
    @Test
    public void ratingDialogComesOnceAfterSomeStops() {
        TourActivity tour = openTour("Grand Tour").get();
        select(tour, 1);
        select(tour, 2);
        assertNull(tour.getSupportFragmentManager().findFragmentByTag("rating_dialog"));
        select(tour, 1);
        DialogFragment rating = (DialogFragment) tour.getSupportFragmentManager().findFragmentByTag("rating_dialog");
        ((AlertDialog) rating.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.belritix.smartmansions", shadowOf(tour).getNextStartedActivity().getDataString());

        TourActivity again = openTour("Grand Tour").get();
        select(again, 1);
        select(again, 2);
        select(again, 1);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("rating_dialog"));
    }

    /**
     * On the last room the next button ("Feedback") starts an ACTION_CHOOSER intent that wraps a
     * mail intent, read back through EXTRA_INTENT, with subject and body filled in.
     */
    @Test
    public void feedbackOnTheLastRoomOpensTheMailChooser() {
        TourActivity tour = openTour("Grand Tour").get();
        select(tour, 2);
        click(page(tour, 2), R.id.tour_room_next_button);
        Intent chooser = shadowOf(tour).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@smartmansions.com", mail.getDataString());
        assertEquals("Smart Mansions feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("My feedback on the tour:", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The mcc997 qualifier makes resources resolve for that mobile country code. Under it,
     * goToAppFeedback leads to FeedbackActivity, whose web view loads the feedback form.
     */
    @Test
    @Config(qualifiers = "mcc997")
    public void feedbackGoesToTheFormWhenAFormUrlIsSet() {
        TourActivity tour = openTour("Grand Tour").get();
        tour.goToAppFeedback();
        FeedbackActivity feedback = AppDriver.start(FeedbackActivity.class, tour).get();
        assertEquals("https://www.smartmansions.com/feedback",
                shadowOf((android.webkit.WebView) feedback.findViewById(R.id.feedback_web_view)).getLastLoadedUrl());
    }

    /**
     * Buy Tour finishes the demo with RESULT_OK. The result intent sets the buy flag and names the
     * main tour, not the demo, so the caller can open it.
     */
    @Test
    public void buyTourOnTheDemosLastRoomReturnsTheMainTour() {
        TourActivity demo = openTour("Grand Tour Demo").get();
        select(demo, 1);
        click(page(demo, 1), R.id.tour_room_next_button);
        assertTrue(demo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(demo).getResultCode());
        Intent result = shadowOf(demo).getResultIntent();
        assertTrue(result.getBooleanExtra("extra_tour_buy_command", false));
        assertEquals("Test Mansion", result.getStringExtra("extra_mansion_id"));
        assertEquals("Grand Tour", result.getStringExtra("SelectedTour"));
    }

    /**
     * Each touch on the menu button toggles the sliding menu. Back with the menu open is consumed
     * by SlidingFragmentActivity.onKeyUp, which only closes the menu, so no exit dialog appears.
     */
    @Test
    public void menuButtonTogglesTheSlidingMenuWhoseItemsReachTheTour() {
        TourActivity tour = openTour("Grand Tour").get();
        // a video room: the open menu releases its player, the closed menu brings it back
        select(tour, 1);
        PlayerView video = page(tour, 1).findViewById(R.id.tour_video_view);
        touch(tour, R.id.action_bar_menu_button);
        assertTrue(tour.getSlidingMenu().isMenuShowing());
        assertNull(video.getPlayer());
        touch(tour, R.id.action_bar_menu_button);
        assertFalse(tour.getSlidingMenu().isMenuShowing());
        touch(tour, R.id.action_bar_menu_button);
        backKey(tour);
        assertFalse(tour.getSlidingMenu().isMenuShowing());
        // After the menu is closed by back, the video page has a player again.
        assertNotNull(video.getPlayer());
        assertNull(ShadowDialog.getLatestDialog());

        touch(tour, R.id.action_bar_menu_button);
        ListView menu = tour.findViewById(R.id.main_menu_list);
        // Menu item 1 closes the menu and starts a chooser, the same route as the feedback button.
        shadowOf(menu).performItemClick(1);
        idle();
        assertFalse(tour.getSlidingMenu().isMenuShowing());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(tour).getNextStartedActivity().getAction());
    }

    /**
     * In the Artists tour the floor-map button is labelled "Illustrators". Clicking it starts
     * SubstopActivity with SelectedRoom 2.
     */
    @Test
    public void illustratorsButtonOpensTheLastRoomsSubstops() {
        TourActivity tour = openTour("Artists").get();
        assertEquals("Illustrators", text(page(tour, 0), R.id.tour_navigation_floormap_button));
        click(page(tour, 0), R.id.tour_navigation_floormap_button);
        Intent substops = shadowOf(tour).getNextStartedActivity();
        assertEquals(SubstopActivity.class.getName(), substops.getComponent().getClassName());
        assertEquals(2, substops.getIntExtra("SelectedRoom", -1));
    }

    /**
     * On the donate room (page 2), tapping the details label opens an intent whose data is the
     * donate page.
     */
    @Test
    public void donateTitleOpensTheDonatePage() {
        TourActivity tour = openTour("Grand Tour").get();
        select(tour, 2);
        click(page(tour, 2), R.id.tour_room_details);
        assertEquals("https://www.smartmansions.com/donate", shadowOf(tour).getNextStartedActivity().getDataString());
    }
}
