package com.brimeria;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brimeria.core.PlayerSession;
import com.brimeria.core.ServerConfig;
import com.brimeria.core.ServiceLocator;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Base of the tests that run the app: starts the stand-in API server on 127.0.0.1 and points the
 * app's server setting at it, and after each test puts the app's static state back as a new
 * process would have it (Robolectric keeps static fields between tests).
 */
public abstract class AppTestSupport {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0, new File("stubs/server/catalog.json"));
        useServer(server.getUrl());
    }

    /** What the "server" push action and launch extras do: store the address and use it. */
    protected static void useServer(String url) {
        ServiceLocator.getInstance().getPlayerSession().setServer(url);
        ServerConfig.setServerUrl(url);
    }

    /** Stores a logged-in user, as the login screens do. */
    protected static void login(String userId) {
        ServiceLocator.getInstance().getPlayerSession().setUserId(userId);
    }

    /** Runs the main looper, letting background requests finish, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Advances the main looper's clock, running what falls due. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A new row view bound to the list's item at position, as the list binds the rows it shows. */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @After
    public void resetApp() throws Exception {
        server.stop();
        if (PlayerSession.getExoPlayer() != null) PlayerSession.getExoPlayer().release();
        for (String name : new String[]{"com.brimeria.core.ServiceLocator", "com.brimeria.core.PlayerSession",
                "com.brimeria.core.SarangApplication", "com.brimeria.activity.HomeActivity",
                "com.brimeria.activity.MusicPlayerActivity", "com.brimeria.activity.PermisionActivity",
                "app.home.ui.HomeFragment", "app.evrato.EvratoAdapter", "app.ui.account.AlbumFragment",
                "app.ui.account.MusicFragment", "com.brimeria.util.SmsReceiver", "com.brimeria.util.CustomDialogs",
                "com.brimeria.util.PlayerNotification.PlaybackManager"}) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()
                        && field.getType() != String.class && !field.getType().isEnum()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        for (String field : new String[]{"currentImage", "currentArtist", "currentFromMusic", "currentFromMusicId"})
            setStatic("com.brimeria.core.PlayerSession", field, null);
        setStatic("com.brimeria.core.SarangApplication", "pushToken", null);
        setStatic("com.brimeria.activity.MusicPlayerActivity", "shuffleEnabled", false);
        setStatic("com.brimeria.activity.MusicPlayerActivity", "loadingInProgress", false);
        setStatic("com.brimeria.activity.MusicPlayerActivity", "repeatMode",
                Enum.valueOf(com.brimeria.activity.MusicPlayerActivity.RepeatMode.class, "REPEAT_ALL"));
        setStatic("com.brimeria.util.PlayerNotification.PlaybackManager", "isInitialized", false);
        Field observers = Class.forName("com.brimeria.net.NetworkChangeReceiver").getDeclaredField("observers");
        observers.setAccessible(true);
        ((Map<?, ?>) observers.get(null)).clear();
        ServerConfig.setServerUrl("");
    }

    private static void setStatic(String className, String fieldName, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, value);
    }
}
