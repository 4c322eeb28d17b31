/*
 * Checks room audio and video, substop playback and headphone keys on tour room pages. Helpers
 * reach a page's player through its PlayerControlView, take the first posted notification, and
 * call the tour's MediaSession callback by reflection, so keys arrive the way the system delivers
 * them. ExoPlayer runs on its own threads and plays the short clip to its end as soon as it loads.
 * So several tests poll with real sleeps plus looper idling until a listener fires or the page's
 * player is replaced.
 */
package com.belritix.smartmansions;

import static com.belritix.smartmansions.AppDriver.click;
import static com.belritix.smartmansions.AppDriver.idle;
import static com.belritix.smartmansions.AppDriver.openTour;
import static com.belritix.smartmansions.AppDriver.page;
import static com.belritix.smartmansions.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.musicplayer.MusicPlayerListener.State;
import com.belritix.smartmansions.musicplayer.MusicService;
import com.belritix.smartmansions.ui.gui.activities.MediaPlayerActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

/**
 * Room media, substops, headphone keys. Here ExoPlayer plays the 0.5 s wav to its end
 * at once when loaded (on its threads): tests look at the player right after the app acts.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private static Player player(TourActivity tour, int position) {
        // The player the page's controls are bound to; it changes when the room's player is
        // released and a new one loaded.
        return ((PlayerControlView) page(tour, position).findViewById(R.id.controls)).getPlayer();
    }

    private static Notification notification(TourActivity tour) {
        // The first notification is taken as the tour's media notification; if none was posted,
        // get(0) throws.
        return shadowOf(tour.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    }

    private static ViewPager pager(TourActivity tour) {
        return tour.findViewById(R.id.tour_image_view);
    }

    // back to the autoplay room 101 from room 102, not idled
    private static void reselectGreatHall(TourActivity tour) {
        pager(tour).setCurrentItem(1);
        // Idling between the moves lets the pager settle on 102, so the return to 101 is a real
        // page change.
        idle();
        pager(tour).setCurrentItem(0);
    }

    // a headphone key as the system hands it to the tour's media session
    private static void mediaKey(TourActivity tour, int keyCode) {
        // The session is private to mediaActionHelper, so it and its binder callback stub are read
        // reflectively.
        MediaSession session = ReflectionHelpers.getField(tour.mediaActionHelper, "mMediaSession");
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // onMediaButton is called with a Bluetooth caller package, the key-down intent and a null
        // ResultReceiver; other keys then idle for zero time, which still runs tasks that are
        // already due.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(session, "mCbStub"), "onMediaButton",
                ClassParameter.from(String.class, "com.android.bluetooth"), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 1002), ClassParameter.from(Intent.class, intent),
                ClassParameter.from(int.class, 0), ClassParameter.from(ResultReceiver.class, null));
        // play/pause waits the double tap timeout for a second tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ? ViewConfiguration.getDoubleTapTimeout() : 0));
    }

    @Test
    public void autoplayRoomAudioIsOnUnderItsNotificationWhoseActionPausesIt() throws Exception {
        TourActivity tour = openTour("Grand Tour").get();
        reselectGreatHall(tour);
        // After the reselect, page 0's player holds room 101's wav and is set to play.
        assertEquals("file:///android_asset/tours/test/1.wav",
                player(tour, 0).getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(player(tour, 0).getPlayWhenReady());
        assertTrue(page(tour, 0).findViewById(R.id.controls).isShown());
        // The notification names the tour in its title and the room in its text.
        assertEquals("Grand Tour", notification(tour).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("101 Great Hall", notification(tour).extras.getString(Notification.EXTRA_TEXT));

        // the action broadcasts "pause_audio"
        notification(tour).actions[0].actionIntent.send();
        // A plain idle runs the broadcast without advancing the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player(tour, 0).getPlayWhenReady());

        // room 103's audio file is missing
        pager(tour).setCurrentItem(2);
        idle();
        // With no audio file, room 103's controls are not shown.
        assertFalse(page(tour, 2).findViewById(R.id.controls).isShown());
    }

    @Test
    public void headphonePauseStopsAndPlayPausePlaysUnderThePauseIcon() throws Exception {
        TourActivity tour = openTour("Grand Tour").get();
        reselectGreatHall(tour);
        mediaKey(tour, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(player(tour, 0).getPlayWhenReady());

        // Kept in an array so the anonymous listener can write to it; it stays 0 until playback
        // starts and then holds the notification's first action icon at that moment.
        int[] icon = {0};
        player(tour, 0).addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                icon[0] = isPlaying ? notification(tour).actions[0].getIcon().getResId() : icon[0];
            }
        });
        mediaKey(tour, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // Polls for at most 300 × 10 ms of real time while ExoPlayer works on its threads; each
        // pass also advances the main looper 10 ms so its callbacks are delivered.
        for (int i = 0; i < 300 && icon[0] == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // While playing, the first action shows the pause icon.
        assertEquals(R.drawable.exo_controls_pause, icon[0]);
    }

    @Test
    public void roomAudioPlayedToItsEndLeavesThePlayIconInTheNotification() throws Exception {
        TourActivity tour = openTour("Grand Tour").get();
        reselectGreatHall(tour);
        Player first = player(tour, 0);
        // at its end the room's player is released and a new one loaded for the next play
        for (int i = 0; i < 300 && player(tour, 0) == first; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Once the player has been replaced, the first action shows the play icon again.
        assertEquals(R.drawable.exo_controls_play, notification(tour).actions[0].getIcon().getResId());
    }

    @Test
    public void aRoomPageLeftBehindReleasesItsPlayer() {
        TourActivity tour = openTour("Grand Tour").get();
        // At page 1 the neighbouring page 2 is alive with its own player; moving to 0 leaves it
        // behind, and the listener records its release.
        pager(tour).setCurrentItem(1);
        idle();
        boolean[] released = {false};
        ((SimpleExoPlayer) player(tour, 2)).addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onPlayerReleased(EventTime eventTime) {
                released[0] = true;
            }
        });
        pager(tour).setCurrentItem(0);
        idle();
        assertTrue(released[0]);
    }

    @Test
    public void videoRoomShowsThePlayerWhoseFullScreenResultRestoresThePosition() {
        TourActivity tour = openTour("Grand Tour").get();
        click(page(tour, 0), R.id.tour_room_next_button);
        View page = page(tour, 1);
        // Room 102 is a video room, so the video view replaces the image.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tour_video_view).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.imageView).getVisibility());

        click(page, R.id.enlarge_button);
        MediaPlayerActivity media = AppDriver.start(MediaPlayerActivity.class, tour).get();
        // The enlarge button passes the video's asset URL to the full-screen player.
        assertEquals("file:///android_asset/tours/test/2.mp4", media.getIntent().getStringExtra("extra_media_url"));
        // the user seeks in full screen and goes back
        ((PlayerView) media.findViewById(R.id.media_player_view)).getPlayer().seekTo(1500);
        media.onBackPressed();
        // Back from full screen sets RESULT_OK, and the test delivers that result to the tour by
        // hand.
        assertEquals(Activity.RESULT_OK, shadowOf(media).getResultCode());
        shadowOf(tour).receiveResult(media.getIntent(), Activity.RESULT_OK, shadowOf(media).getResultIntent());
        idle();
        // The position sought in full screen, 1500 ms, is restored on page 1's player.
        assertEquals(1500, player(tour, 1).getCurrentPosition());
    }

    @Test
    public void substopsButtonListsTheRoomsSubstopsAndATapPlaysOne() {
        TourActivity tour = openTour("Grand Tour").get();
        // Room 101 has no substops, so its button is gone; room 103's button is shown and labelled
        // Artists.
        assertEquals(View.GONE, page(tour, 0).findViewById(R.id.tour_browse_substops_button).getVisibility());
        pager(tour).setCurrentItem(2);
        idle();
        assertEquals(View.VISIBLE, page(tour, 2).findViewById(R.id.tour_browse_substops_button).getVisibility());
        assertEquals("Artists", text(page(tour, 2), R.id.tour_browse_substops_button));

        click(page(tour, 2), R.id.tour_browse_substops_button);
        SubstopActivity substops = AppDriver.start(SubstopActivity.class, tour).get();
        ListView list = substops.findViewById(R.id.substop_list);
        assertEquals(2, list.getCount());
        assertEquals("Portrait of the Founder", list.getItemAtPosition(0));
        assertEquals("Landscape", list.getItemAtPosition(1));

        // Without media info the shadow MediaPlayer rejects the data source; this provider gives
        // every source a 60 s duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(list).performItemClick(0);
        idle();
        // The substop plays under the audio manager's "substop_playback" service.
        assertEquals(State.Playing, ((SmartMansionApplication) tour.getApplication()).getAudioManager()
                .getService("substop_playback").getState());
    }

    @Test
    public void playingTheMainAudioStopsTheSubstop() {
        // room 103 has no main audio: "Illustrators" opens its substops from room 101
        TourActivity tour = openTour("Artists").get();
        // In this tour, page 0's floor map button opens the substops list.
        click(page(tour, 0), R.id.tour_navigation_floormap_button);
        SubstopActivity substops = AppDriver.start(SubstopActivity.class, tour).get();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf((ListView) substops.findViewById(R.id.substop_list)).performItemClick(0);
        idle();
        SmartMansionApplication app = (SmartMansionApplication) tour.getApplication();
        MusicService service = app.getAudioManager().getService("substop_playback");
        assertEquals(State.Playing, service.getState());

        // the media bar's buttons (the PlayerView has the same ids)
        View controls = page(tour, 0).findViewById(R.id.controls);
        click(controls, R.id.exo_pause);
        // Pausing the main audio leaves the substop playing.
        assertEquals(State.Playing, service.getState());
        click(controls, R.id.exo_play);
        // Playing the main audio stops the substop and removes its service from the audio manager.
        assertEquals(State.Stopped, service.getState());
        assertNull(app.getAudioManager().getService("substop_playback"));
    }

    @Test
    public void headphoneNextAndPreviousMoveBetweenRooms() {
        TourActivity tour = openTour("Grand Tour").get();
        // Next and previous keys move the pager one room forward and back.
        mediaKey(tour, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(1, pager(tour).getCurrentItem());
        mediaKey(tour, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(0, pager(tour).getCurrentItem());
    }
}
