package com.brimeria;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.brimeria.activity.MusicPlayerActivity;
import com.brimeria.core.PlayerSession;
import com.brimeria.core.ServiceLocator;
import com.google.android.exoplayer2.Player;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Base of the player tests: the real ExoPlayer plays the server's tracks on Robolectric's clock. */
@Config(shadows = ShadowPlayingAudioTrack.class)
public abstract class PlayerTestSupport extends AppTestSupport {

    /** Opens the player as EvratoAdapter.startMusicPlayer does and waits until the track plays. */
    protected static MusicPlayerActivity openPlayer(String id, String from, String fromId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicPlayerActivity.class)
                .putExtra("id", id).putExtra("FROM", from).putExtra("FROM_ID", fromId);
        MusicPlayerActivity activity = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
        waitUntilPlaying(id);
        return activity;
    }

    /** Waits until the session holds the track and its player is ready and playing. */
    protected static void waitUntilPlaying(String id) {
        waitUntil(() -> PlayerSession.getCurrentAlbum() != null && id.equals(PlayerSession.getCurrentAlbum().getMusicID())
                && PlayerSession.getExoPlayer().getPlaybackState() == Player.STATE_READY
                && ServiceLocator.getInstance().getPlayerSession().isPlaying());
    }

    protected static boolean playing() {
        return ServiceLocator.getInstance().getPlayerSession().isPlaying();
    }

    protected static String playingUri() {
        return PlayerSession.getExoPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    protected static int shownIcon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Signs up a user on the server through the app's API and stores it as logged in. */
    protected static void signUp() {
        login(ServiceLocator.getInstance().getMusicApi().register("amy@example.com", "secret1", "", "").first.result);
    }
}
