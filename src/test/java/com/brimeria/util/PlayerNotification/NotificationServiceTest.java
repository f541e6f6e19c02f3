/*
 * Tests the background playback service and its notification, the home-screen player bar, media
 * buttons, phone calls and audio focus under Robolectric. Robolectric only records started
 * services, so deliverStartedIntents pulls each recorded intent and hands it to one
 * ServiceController. The controller is built from the first intent. Each helper that taps a button
 * or sends a media key ends by calling deliverStartedIntents, so the service acts on the command
 * before the next assertion. The notification is read by inflating the last foreground
 * notification's content views into a throwaway FrameLayout, which gives real views to read and
 * click.
 */
package com.brimeria.util.PlayerNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimeria.PlayerTestSupport;
import com.brimeria.R;
import com.brimeria.activity.HomeActivity;
import com.brimeria.activity.MusicPlayerActivity;
import com.brimeria.util.MediaButtonIntentReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Job 28: background playback, the player bar, calls, audio focus and media buttons. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest extends PlayerTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until the first delivered intent; then one controller, and so one service instance,
     * serves all later commands.
     */
    private ServiceController<NotificationService> service;
    /**
     * Incremented per startCommand so each delivery gets a new start id, as the system would give.
     */
    private int startId;

    /** Hands the service the intents the app started it with, as the system does. */
    private void deliverStartedIntents() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(NotificationService.class, intent).create();
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    private View notification() {
        // Each call inflates the current notification afresh, so polling code sees new track text
        // or album art rather than a stale view.
        return shadowOf(service.get()).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void press(int button) {
        // The short idle and the delivery that follow let any service start caused by the click
        // reach the service.
        notification().findViewById(button).performClick();
        idleFor(10);
        deliverStartedIntents();
    }

    private void pressMediaKey(int keyCode) {
        // The explicit component sends the event straight to MediaButtonIntentReceiver; only an
        // ACTION_DOWN key event is built.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app, MediaButtonIntentReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        idleFor(10);
        deliverStartedIntents();
    }

    @Test
    public void theNotificationShowsTheTrackAndItsButtonsControlPlayback() {
        // With this playlist, next and previous are expected to move between tracks 101 and 104.
        openPlayer("101", "playlist", "41");
        deliverStartedIntents();
        assertEquals("Sunrise Song", text(notification(), R.id.status_bar_track_name));
        assertEquals("Ada Lark", text(notification(), R.id.status_bar_artist_name));

        // The play button toggles, so tapping it while playing pauses.
        press(R.id.status_bar_play);
        assertFalse(playing());
        // Album art arrives asynchronously; the poll waits until the image view holds a real
        // bitmap.
        waitUntil(() -> ((ImageView) notification().findViewById(R.id.status_bar_album_art)).getDrawable() instanceof BitmapDrawable);
        press(R.id.status_bar_next);
        waitUntilPlaying("104");
        waitUntil(() -> text(notification(), R.id.status_bar_track_name).equals("Slow Blue"));
        press(R.id.status_bar_prev);
        waitUntilPlaying("101");
        // Collapse is expected both to pause playback and to make the service stop itself.
        press(R.id.status_bar_collapse);
        assertFalse(playing());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aButtonOfANotificationLeftWithNoTrackLoadedStopsTheService() {
        // A play action reaches a fresh service with no player opened, so nothing is loaded and
        // the service is expected to stop itself.
        service = Robolectric.buildService(NotificationService.class,
                new Intent(app, NotificationService.class).setAction(NotificationActions.ACTION_PLAY)).create();
        service.startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void nextInTheBarAndPreviousInTheNotificationDoNotHoldTheAppUntilTheServerAnswers() {
        openPlayer("101", "playlist", "41");
        deliverStartedIntents();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        long start = System.currentTimeMillis();
        // Store.handle is synchronized on the store, so holding its monitor keeps the stub server
        // from answering until the block ends. A tap that returns well within five seconds shows
        // the request does not block the caller.
        synchronized (server.getStore()) { // the server answers only after the tap
            ((ViewGroup) home.findViewById(R.id.player_bar_container)).getChildAt(0).findViewById(R.id.status_bar_next).performClick();
        }
        assertTrue(System.currentTimeMillis() - start < 5000);
        waitUntilPlaying("104");
        start = System.currentTimeMillis();
        // The same check for previous through the notification; press delivers the resulting
        // intents while the lock is still held.
        synchronized (server.getStore()) {
            press(R.id.status_bar_prev);
        }
        assertTrue(System.currentTimeMillis() - start < 5000);
        waitUntilPlaying("101");
    }

    @Test
    public void mediaButtonsControlPlayback() {
        openPlayer("101", "playlist", "41");
        deliverStartedIntents();
        // Media keys are expected to mirror the notification buttons: play/pause pauses, and next
        // and previous move between 101 and 104.
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(playing());
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        waitUntilPlaying("104");
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        waitUntilPlaying("101");
    }

    @Test
    public void thePlayerBarOnHomeShowsTheTrackPlaysPausesGoesNextAndOpensThePlayer() {
        openPlayer("101", "playlist", "41");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The bar is the container's first child; the home screen is built after the player opens,
        // so the bar should already show the track.
        View bar = ((ViewGroup) home.findViewById(R.id.player_bar_container)).getChildAt(0);
        assertEquals("Sunrise Song", text(bar, R.id.status_bar_track_name));

        bar.findViewById(R.id.status_bar_play).performClick();
        assertFalse(playing());
        waitUntil(() -> ((ImageView) bar.findViewById(R.id.status_bar_album_art)).getDrawable() instanceof BitmapDrawable);
        bar.findViewById(R.id.status_bar_next).performClick();
        waitUntilPlaying("104");
        waitUntil(() -> text(bar, R.id.status_bar_track_name).equals("Slow Blue"));
        // Tapping the bar itself, not one of its buttons, should open the full player; Robolectric
        // records the started activity instead of launching it.
        bar.performClick();
        assertEquals(MusicPlayerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRingingCallPausesAndSoDoesLostFocusExceptRightAfterAskingForIt() throws Exception {
        MusicPlayerActivity activity = openPlayer("101", "playlist", "41");
        // The ringing state is set through the telephony shadow and expected to pause playback
        // after a short idle.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idleFor(10);
        assertFalse(playing());

        // Resuming playback makes a fresh audio focus request, so the listener is taken from that
        // latest request.
        activity.findViewById(R.id.activity_music_player_playPause).performClick();
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // A transient loss heard straight after the request is ignored and playback goes on.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(playing());
        // After 700 ms the same loss must pause, so the window in which losses are ignored is
        // shorter than that.
        Thread.sleep(700);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(playing());
    }
}
