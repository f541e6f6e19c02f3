/*
 * Opens the album page for album id 21 inside HomeActivity and drives its song rows: play and
 * pause in place, the lyric, the download, the cart, and the network dialog once the server stops.
 * The server, waitUntil, playing, waitUntilPlaying and openPlayer are inherited from
 * PlayerTestSupport.
 */
package app.evrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimeria.PlayerTestSupport;
import com.brimeria.R;
import com.brimeria.activity.HomeActivity;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.AlbumMusicModel;
import com.brimeria.util.CustomDialogs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.ui.account.AlbumFragment;

/** Job 27: the album page's songs play in place, show their lyric and download. */
@RunWith(RobolectricTestRunner.class)
public class AlbumSongsAdapterTest extends PlayerTestSupport {

    private RecyclerView songs;

    /** A view of the row at the position, once the list has laid out its latest change. */
    private View row(int position, int id) {
        // After a click the list may rebind, leaving no holder at that position for a while, so it
        // waits before looking the holder up.
        waitUntil(() -> songs.findViewHolderForAdapterPosition(position) != null);
        return songs.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void rowsPlayAndPauseInPlaceShowTheLyricDownloadAndSayPaymentIsUnavailable() {
        // Storage permission is granted up front so the download can write its file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AlbumFragment album = new AlbumFragment();
        Bundle arguments = new Bundle();
        arguments.putString("id", "21");
        album.setArguments(arguments);
        // The fragment is shown through the app's navigator, as the app itself would do it.
        ServiceLocator.getInstance().getNavigator().showFragment(album, "album", home.getSupportFragmentManager());
        waitUntil(() -> album.getView() != null);
        songs = album.getView().findViewById(R.id.fragment_album_songs);
        waitUntil(() -> songs.getAdapter() != null);

        // The play button starts track 101 in place; no activity may be started for it.
        row(0, R.id.album_fragment_row_playButton).performClick();
        waitUntilPlaying("101");
        waitUntil(() -> shownIcon((ImageView) row(0, R.id.album_fragment_row_playButton)) == R.drawable.ic_pause_white);
        assertNull(shadowOf(home).getNextStartedActivity());
        // Pressing the same button again pauses, and once more resumes.
        row(0, R.id.album_fragment_row_playButton).performClick();
        assertFalse(playing());
        row(0, R.id.album_fragment_row_playButton).performClick();
        assertTrue(playing());

        // The playlist button shows row 0's two-line lyric; on row 2, which has none, it toasts
        // instead.
        row(0, R.id.album_fragment_row_songPlayList).performClick();
        TextView lyric = (TextView) row(0, R.id.album_fragment_row_lyric);
        assertEquals(View.VISIBLE, lyric.getVisibility());
        assertEquals("The sun comes up\nand so do I", lyric.getText().toString());
        row(2, R.id.album_fragment_row_songPlayList).performClick();
        assertEquals(home.getString(R.string.no_lyric), ShadowToast.getTextOfLatestToast());

        // Row 2 has no download button; row 1 hides its button while downloading and shows it
        // again when done.
        assertEquals(View.GONE, row(2, R.id.album_fragment_row_download).getVisibility());
        View download = row(1, R.id.album_fragment_row_download);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        assertEquals(View.GONE, download.getVisibility());
        waitUntil(() -> download.getVisibility() == View.VISIBLE);
        // The path follows DownloadHelperAsync.getLocalFile: singer, " _ ", title and .mp3 under
        // the .mifa folder.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".mifa/Ada Lark _ Open Window.mp3").length() > 0);
        // The saved row makes track 102 the first entry in the downloads table.
        assertEquals("102", AlbumMusicModel.getAllFromDB().get(0).getMusicID());

        // The cart button only toasts that payment is unavailable.
        row(0, R.id.album_fragment_row_songCart).performClick();
        assertEquals(home.getString(R.string.can_not_access_payment), ShadowToast.getTextOfLatestToast());

        // With the server stopped, opening the player must bring up the network dialog held in
        // CustomDialogs.dialog.
        server.stop();
        openPlayer("101", "album", "21");
        waitUntil(() -> CustomDialogs.dialog != null && CustomDialogs.dialog.isShowing());
    }
}
