/*
 * Robolectric test for the album page reached from a singer's albums tab. It checks the album
 * header, the songs list and the related list, then the share, bio and search buttons.
 * SingerActivityTest supplies the home and singer screens, and openAlbum taps the first album in
 * the singer's grid and waits for the album page to appear. The search button is checked on a
 * newly opened singer and album, after the bio page has replaced the album in the container.
 */
package app.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brimeria.AppTestSupport;
import com.brimeria.R;
import com.brimeria.activity.HomeActivity;
import com.brimeria.activity.SingerActivity;
import com.brimeria.activity.SingerActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: the album page, opened from a singer's albums tab. */
@RunWith(RobolectricTestRunner.class)
public class AlbumFragmentTest extends AppTestSupport {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the singer's first album, Morning Light, and waits for its page. */
    private static View openAlbum(SingerActivity singer) {
        // The view for row 0 is built by the grid's adapter directly instead of being taken from
        // the laid-out grid, and the click goes to its main layout.
        GridView albums = singer.findViewById(R.id.fragment_singer_gridView);
        waitUntil(() -> albums.getAdapter() != null);
        albums.getAdapter().getView(0, null, albums).findViewById(R.id.genre_grid_row_mainLayout).performClick();
        idleFor(100);
        View page = singer.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // Waiting for the main layout to become visible gives the page's data time to arrive
        // before the caller reads its fields.
        waitUntil(() -> page.findViewById(R.id.fragment_album_mainLayout).getVisibility() == View.VISIBLE);
        return page;
    }

    @Test
    public void showsTheAlbumSharesItOpensTheBioAndGoesToSearch() {
        HomeActivity home = SingerActivityTest.home();
        SingerActivity singer = SingerActivityTest.openSinger(home, "11", "Ada Lark");
        View page = openAlbum(singer);
        assertEquals("Morning Light", text(page, R.id.fragment_album_title));
        assertEquals("Ada Lark", text(page, R.id.fragment_album_artist));
        // This album has no detail text, so the detail field is empty; the album lists three songs
        // and the row image is visible.
        assertEquals("", text(page, R.id.fragment_album_detail));
        RecyclerView songs = page.findViewById(R.id.fragment_album_songs);
        assertEquals(3, songs.getAdapter().getItemCount());
        assertEquals("Sunrise Song", text(row(songs, 0), R.id.album_fragment_row_songTitle));
        assertEquals(View.VISIBLE, page.findViewById(R.id.album_fragment_row_image).getVisibility());
        RecyclerView related = page.findViewById(R.id.fragment_album_evrato);
        assertTrue(related.getAdapter().getItemCount() > 0);

        page.findViewById(R.id.fragment_album_imageShare).performClick();
        Intent share = shadowOf(singer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the artist, the album title, a blank line and the album's page
        // address, which is the server URL followed by page/album-21.
        assertEquals("Ada Lark\nMorning Light\n\n" + server.getUrl() + "page/album-21", share.getStringExtra(Intent.EXTRA_TEXT));

        page.findViewById(R.id.fragment_album_imageBio).performClick();
        idleFor(100);
        // The bio opens in the same container and receives the singer's image URL in its "image"
        // argument.
        BioFragment bio = (BioFragment) singer.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("Ada Lark", text(bio.getView(), R.id.fragment_bio_title));
        assertEquals(server.getUrl() + "image/singer-11.png", bio.getArguments().getString("image"));

        singer = SingerActivityTest.openSinger(home, "11", "Ada Lark");
        // The search button on the album page finishes the singer activity and leaves home on
        // pager page 4.
        openAlbum(singer).findViewById(R.id.img_search).performClick();
        assertTrue(singer.isFinishing());
        assertEquals(4, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
