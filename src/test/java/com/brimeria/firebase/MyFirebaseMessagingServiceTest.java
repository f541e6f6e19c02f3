/*
 * Feeds data messages to MyFirebaseMessagingService and checks what follows: a posted notification
 * whose tap opens the splash, which passes the message's action on to home, or, for the server
 * action, a switched server with no notification. receive builds the service as its host does and
 * calls onMessageReceived directly; tapNotification replays the first posted notification's intent
 * through a splash and returns the home intent it starts.
 */
package com.brimeria.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brimeria.AppTestSupport;
import com.brimeria.R;
import com.brimeria.activity.HomeActivity;
import com.brimeria.activity.SplashActivity;
import com.brimeria.core.ServerConfig;
import com.brimeria.core.ServiceLocator;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 30: push messages. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest extends AppTestSupport {

    /** Hands a data message (key, value, ...) to the service, created as its host creates it. */
    private static void receive(String... keysAndValues) {
        // Keys sit at even indexes and their values at the next odd index, so arguments come in
        // pairs; an odd count would read past the end.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("app").setData(data).build());
    }

    private static List<Notification> posted() {
        // Every notification posted so far, in the shadow's order.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps the posted notification and returns what the splash screen it opens starts next. */
    private static Intent tapNotification() {
        // The tap's saved intent must target the splash, which is then run until it finishes and
        // starts home.
        Intent tapped = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        waitUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aMessagePostsANotificationThatOpensHomeWithItsAction() {
        receive("action", "playListCategory", "action_value", "31", "additional_value", "Moods");

        Intent home = tapNotification();
        // Each message field reaches home under its name with the extra_notification_ prefix.
        assertEquals("playListCategory", home.getStringExtra("extra_notification_action"));
        assertEquals("31", home.getStringExtra("extra_notification_action_value"));
        assertEquals("Moods", home.getStringExtra("extra_notification_additional_value"));
    }

    @Test
    public void serverMessageSwitchesTheServerWithoutANotification() {
        String other = "http://127.0.0.1:" + server.getPort() + "/other/";
        // A server action with a value switches both the config and the session.
        receive("action", "server", "action_value", other);
        assertEquals(other, ServerConfig.getServerUrl());
        assertEquals(other, ServiceLocator.getInstance().getPlayerSession().getServer());

        // Without a value the server stays as it was, and neither server message posted a
        // notification.
        receive("action", "server");
        assertEquals(other, ServerConfig.getServerUrl());
        assertTrue(posted().isEmpty());
    }

    @Test
    public void unknownOrMissingActionOpensThePlainHome() {
        // An empty message still posts a notification, and its tap opens home with no action
        // extra.
        receive();
        assertFalse(tapNotification().hasExtra("extra_notification_action"));

        receive("action", "news", "action_value", "5");
        Intent home = tapNotification();
        assertEquals("news", home.getStringExtra("extra_notification_action"));
        // An unknown action is passed to home, which starts nothing and puts no fragment in the
        // container.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }
}
