/*
 * Plays real tracks from the API server through the player activity. openPlayer waits until
 * ExoPlayer is ready and playing, and the shadowed audio track makes playback advance only as
 * Robolectric's clock moves, so tracks end at their real length. The server's catalog provides
 * album 21 and playlist 41, whose order the next, previous and shuffle checks depend on. The tests
 * also cover like, share, download, lyric and the related list, the login prompts, and the
 * settings that hide controls. They read the session's static state through PlayerSession and the
 * server's counters through its store.
 */
package com.brimeria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brimeria.PlayerTestSupport;
import com.brimeria.R;
import com.brimeria.core.PlayerSession;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.AlbumMusicModel;
import com.brimeria.model.ItemResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import app.evrato.EvratoAdapter;
import app.ui.account.MusicFragment;

/** Jobs 22-26: the player. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerActivityTest extends PlayerTestSupport {

    private static String text(MusicPlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the id of the track the shared session currently holds; this requires a track to have
     * been loaded.
     */
    private static String current() {
        return PlayerSession.getCurrentAlbum().getMusicID();
    }

    /**
     * performClick runs the click listener synchronously, so work that is not posted has already
     * happened when tap returns.
     */
    private static void tap(MusicPlayerActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void playsATrackFromTheServer() {
        MusicPlayerActivity activity = openPlayer("101", "album", "21");

        assertEquals("Sunrise Song", text(activity, R.id.activity_music_player_song));
        assertEquals("Ada Lark", text(activity, R.id.activity_music_player_singer));
        assertEquals("1", text(activity, R.id.activity_music_player_play_couner));
        // The track is two seconds long; the served WAV checked at 684 is sized to match.
        assertEquals("0:02", text(activity, R.id.activity_music_player_duration));
        assertEquals(server.getUrl() + "audio/101.wav", playingUri());
        // Opening a track records it as the first row of the local history table.
        assertEquals("101", ItemResultModel.getAllFromDB().get(0).getItemId());

        SeekBar seekBar = activity.findViewById(R.id.activity_music_player_seekbar);
        // The listener is called directly with progress 1 as a user change. Reading a position of
        // at least 1000 ms shows the bar counts in seconds: 1 becomes 1000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1, true);
        assertTrue(PlayerSession.getExoPlayer().getCurrentPosition() >= 1000);
        // The app's repeat mode starts as REPEAT_ALL after the base class resets it. The first tap
        // sets ExoPlayer's mode to 1 (repeat one), and the second sets it to 0 (off).
        tap(activity, R.id.activity_music_player_repeat_layout);
        assertEquals(1, PlayerSession.getExoPlayer().getRepeatMode());
        tap(activity, R.id.activity_music_player_repeat_layout);
        assertEquals(0, PlayerSession.getExoPlayer().getRepeatMode());
        tap(activity, R.id.activity_music_player_shuffle);
        assertTrue(MusicPlayerActivity.shuffleEnabled);

        ImageView playPause = activity.findViewById(R.id.activity_music_player_playPause);
        // Play/pause toggles the session's playing state and swaps the icon to the play drawable
        // while paused.
        playPause.performClick();
        assertFalse(playing());
        assertEquals(R.drawable.ic_play_white, shownIcon(playPause));
        playPause.performClick();
        assertTrue(playing());

        // The album art loads in the background, so the test waits until a bitmap is shown.
        waitUntil(() -> ((ImageView) activity.findViewById(R.id.activity_music_player_albumArt)).getDrawable() instanceof BitmapDrawable);
        // The play is reported to the server in the background, and the server counts it exactly
        // once.
        waitUntil(() -> server.getStore().getPlayCount("101") == 1);
    }

    @Test
    public void nextPreviousAndRandomPlayTheNeighboursInTheList() {
        // In playlist 41, 104 follows 101, so forward and backward move between those two.
        MusicPlayerActivity activity = openPlayer("101", "playlist", "41");
        tap(activity, R.id.activity_music_player_forward);
        waitUntilPlaying("104");
        assertEquals("Slow Blue", text(activity, R.id.activity_music_player_song));
        tap(activity, R.id.activity_music_player_backward);
        waitUntilPlaying("101");

        // With shuffle on, forward picks another track from the list, never the current one, so
        // only 104 or 106 are possible.
        tap(activity, R.id.activity_music_player_shuffle);
        tap(activity, R.id.activity_music_player_forward);
        waitUntil(() -> !current().equals("101"));
        assertTrue(Arrays.asList("104", "106").contains(current()));
        // The wait at 545 only sees the id change; this one waits for the new track to actually
        // play.
        waitUntilPlaying(current());
    }

    @Test
    public void theEndOfATrackFollowsTheRepeatModeUntilTheListHasNoNext() {
        MusicPlayerActivity activity = openPlayer("102", "album", "21");
        // One tap sets repeat-one. Each waitUntil pass advances the clock 50 ms, so five seconds
        // of playback elapse. The two checks after it show the track looped as 102 without a
        // second play being reported.
        tap(activity, R.id.activity_music_player_repeat_layout);
        long end = SystemClock.uptimeMillis() + 5000;
        waitUntil(() -> SystemClock.uptimeMillis() >= end);
        assertEquals("102", current());
        assertEquals(1, server.getStore().getPlayCount("102"));

        tap(activity, R.id.activity_music_player_repeat_layout);
        // The second tap turns repeat off, so the end of 102 moves on to 103.
        waitUntilPlaying("103");
        // 103 is the album's last track: the server has no next, so it starts over
        waitUntil(() -> server.getStore().getPlayCount("103") == 2);
        // The title still shows 103 after it starts over.
        assertEquals("Coffee Steam", text(activity, R.id.activity_music_player_song));
    }

    @Test
    public void aLoadThatFailsLeavesNextWorking() throws Exception {
        // A playlist session is set up first. The player opened next has only an id and no list
        // context, and its load fails while the server is down.
        openPlayer("101", "playlist", "41");
        server.stop();
        MusicPlayerActivity activity = Robolectric.buildActivity(MusicPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MusicPlayerActivity.class).putExtra("id", "106")).setup().get();
        waitUntil(() -> ShadowToast.showedToast(activity.getString(R.string.loading_music_Failed)));
        // startServer starts a new server on a free port and points the app at it. The base
        // class's cleanup stops only this new one, since the old one was already stopped at 569.
        startServer();
        tap(activity, R.id.activity_music_player_forward);
        // Forward reaches 104, the track that follows 101 in this playlist in the test above.
        waitUntilPlaying("104");
    }

    @Test
    public void inAMyMusicSessionNextAndPreviousFollowTheDownloads() {
        // Saving detail rows for 104 and then 101 fills the local downloads. With an empty FROM,
        // next goes from 104 to 101, then wraps to 104, and backward returns to 101.
        for (String id : new String[]{"104", "101"}) {
            AlbumMusicModel.getAlbumMusicModel(ServiceLocator.getInstance().getMusicApi()
                    .getMusicDetail(id, "", "").first.getResult(), "", "").save();
        }
        // EvratoAdapter.setInPlaylist(0) is set before the player opens, and openPlayer gets empty
        // FROM and FROM_ID.
        EvratoAdapter.setInPlaylist(0);
        MusicPlayerActivity activity = openPlayer("104", "", "");
        tap(activity, R.id.activity_music_player_forward);
        waitUntilPlaying("101");
        tap(activity, R.id.activity_music_player_forward);
        waitUntilPlaying("104");
        tap(activity, R.id.activity_music_player_backward);
        waitUntilPlaying("101");
    }

    @Test
    public void likeUpdatesTheIconAndCounterAndShareOffersTheLink() {
        signUp();
        MusicPlayerActivity activity = openPlayer("101", "album", "21");
        // Pausing stops the clock-driven playback, so the two-second track cannot end while the
        // waits below advance the clock.
        tap(activity, R.id.activity_music_player_playPause);
        tap(activity, R.id.activity_music_player_like_layout);
        // The like request runs in the background. The counter text becoming 2, while the server
        // counts one like, shows the label is updated from the response.
        waitUntil(() -> text(activity, R.id.activity_music_player_like_couner).equals("2"));
        assertEquals(1, server.getStore().getLikeCount("101"));
        assertEquals(R.drawable.like_enabled, shownIcon(activity.findViewById(R.id.activity_music_player_like)));

        tap(activity, R.id.activity_music_player_share_layout);
        // The share link is not in the intent at tap time, so the test waits until a start is
        // recorded before reading it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose text is the track's page URL on the server.
        assertEquals(server.getUrl() + "page/music-101",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void likeDownloadAndAddToPlaylistAskForLoginWhenNoUserIsStored() {
        // No user is stored, so each of like, download and add-to-playlist opens the need-login
        // dialog. Its positive button starts RegisterActivity, and the 10 ms idle lets any start
        // the click posts run. Afterwards nothing was liked on the server and nothing was saved
        // locally.
        MusicPlayerActivity activity = openPlayer("101", "album", "21");
        for (int id : new int[]{R.id.activity_music_player_like_layout, R.id.music_player_shu_layout, R.id.music_player_Play_list_layout}) {
            tap(activity, id);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.need_login), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idleFor(10);
            assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(0, server.getStore().getLikeCount("101"));
        assertTrue(AlbumMusicModel.getAllFromDB().isEmpty());
    }

    @Test
    public void lyricTogglesTheRelatedShowcaseShowsAndCloseOrDragLeave() {
        MusicPlayerActivity activity = openPlayer("101", "album", "21");
        View pane = activity.findViewById(R.id.layout_lyric);
        // The lyric button toggles the pane. close_btn also hides it and brings the album art
        // back.
        tap(activity, R.id.activity_music_player_lyric_layout);
        assertEquals(View.VISIBLE, pane.getVisibility());
        assertTrue(text(activity, R.id.text_content).startsWith("The sun comes up"));
        tap(activity, R.id.activity_music_player_lyric_layout);
        assertEquals(View.GONE, pane.getVisibility());
        tap(activity, R.id.activity_music_player_lyric_layout);
        tap(activity, R.id.close_btn);
        assertEquals(View.GONE, pane.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_music_player_albumArt).getVisibility());

        // The related list is a MusicFragment in the player's own container, holding three tracks
        // for 101.
        MusicFragment related = (MusicFragment) activity.getSupportFragmentManager().findFragmentById(R.id.music_container);
        assertEquals(3, ((RecyclerView) related.getView().findViewById(R.id.fragment_album_evrato)).getAdapter().getItemCount());

        // close_button opens home and finishes the player.
        tap(activity, R.id.close_button);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        MusicPlayerActivity again = openPlayer("101", "album", "21");
        View drag = again.findViewById(R.id.drag_to_close);
        long t = SystemClock.uptimeMillis();
        // Each event reuses the same time and x = 10 while y moves from 10 to 400. That is a 390
        // px downward drag, which finishes the activity.
        for (int[] event : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            drag.dispatchTouchEvent(MotionEvent.obtain(t, t, event[0], 10, event[1], 0));
        }
        assertTrue(again.isFinishing());
    }

    @Test
    public void aTrackWithoutLyricSaysSoAndTheSettingsCanHideTheLyricAndTheDownload() {
        // For 103, which has no lyric, the lyric button only shows a toast and leaves the pane
        // hidden.
        MusicPlayerActivity activity = openPlayer("103", "album", "21");
        tap(activity, R.id.activity_music_player_lyric_layout);
        assertEquals(activity.getString(R.string.no_lyric), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_lyric).getVisibility());

        // Both settings are read when the next player opens, which then hides the lyric and
        // download buttons.
        ServiceLocator.getInstance().getPlayerSession().setShowLyric(false);
        ServiceLocator.getInstance().getPlayerSession().setDownloadStatus(false);
        activity = openPlayer("101", "album", "21");
        assertEquals(View.GONE, activity.findViewById(R.id.activity_music_player_lyric_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.music_player_shu_layout).getVisibility());
    }

    @Test
    public void downloadSavesTheFileAndRowAndTheTrackThenPlaysFromTheFile() {
        signUp();
        // Downloading needs the write permission, which is granted before the player opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the stand-in's settings: downloads on, native ads in the showcase off
        ServiceLocator.getInstance().getPlayerSession().setShowEvratoAds(false);
        MusicPlayerActivity activity = openPlayer("101", "album", "21");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.music_player_shu_layout).getVisibility());
        // Pausing first keeps the track from ending during the download wait.
        tap(activity, R.id.activity_music_player_playPause);
        tap(activity, R.id.music_player_shu_layout);
        waitUntil(() -> activity.findViewById(R.id.music_player_download_completed).getVisibility() == View.VISIBLE);
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progrssBar)).getProgress());
        // The file name is built from the artist, " _ " and the title in the .mifa folder of
        // external storage.
        File file = new File(Environment.getExternalStorageDirectory(), ".mifa/Ada Lark _ Sunrise Song.mp3");
        // The length equals the served WAV: 44 header bytes plus 8000 * 2 * 2 = 32000 data bytes,
        // 32044 in all.
        assertEquals(44 + 8000 * 2 * 2, file.length());
        assertEquals("Sunrise Song", AlbumMusicModel.getAllFromDB().get(0).getTitle());

        // Moving to 102 and back makes the player load 101 again, now from the downloaded file;
        // its URI is the file path, not the server URL.
        tap(activity, R.id.activity_music_player_forward);
        waitUntilPlaying("102");
        tap(activity, R.id.activity_music_player_backward);
        waitUntilPlaying("101");
        assertEquals(file.getPath(), playingUri());
    }
}
