/*
 * Drives a Robolectric player activity into a stream that fails and leaves the player idle, then
 * sends fake connectivity broadcasts to see how the player reacts. A broadcast reporting the
 * network lost and one with no extras must leave it idle with no state change, while one reporting
 * the network back must start a retry, seen as buffering.
 */
package com.brimeria.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brimeria.AppTestSupport;
import com.brimeria.activity.MusicPlayerActivity;
import com.brimeria.core.PlayerSession;
import com.brimeria.util.PlayerNotification.PlaybackManager;
import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 31: the network going and coming back, as the player hears it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest extends AppTestSupport {

    @Test
    public void thePlayerRetriesWhenTheNetworkComesBack() throws Exception {
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        // a stream the player can't play: it stops, idle, with its error
        PlaybackManager.preparePlayer(server.getUrl() + "page/about", player);
        // Waiting for the error first means the player is already idle when the listener is
        // attached.
        waitUntil(() -> PlayerSession.getExoPlayer().getPlayerError() != null);
        List<Integer> states = new ArrayList<>();
        // Attached only after the failure, so states records just the transitions the broadcasts
        // below cause.
        PlayerSession.getExoPlayer().addListener(new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                states.add(state);
            }
        });
        ConnectivityManager manager = (ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored once the simulated outage is over.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // The shadow reports no network and the broadcast says noConnectivity=true, so both views
        // of the outage agree.
        shadowOf(manager).setActiveNetworkInfo(null);
        player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", true));
        idleFor(100);
        shadowOf(manager).setActiveNetworkInfo(network);
        // a broadcast without extras is not passed on
        player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(100);
        // Neither the outage nor the extra-less broadcast may trigger a retry: the player stays
        // idle and the listener heard nothing.
        assertEquals(Player.STATE_IDLE, PlayerSession.getExoPlayer().getPlaybackState());
        assertEquals(0, states.size());

        // Only an explicit noConnectivity=false is expected to make the player prepare again.
        player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", false));
        waitUntil(() -> states.contains(Player.STATE_BUFFERING));
    }
}
