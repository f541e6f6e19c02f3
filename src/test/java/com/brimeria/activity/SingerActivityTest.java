/*
 * Opens SingerActivity from home and checks its albums grid and songs list tabs, the screens their
 * items open, and the try-again dialog after a failed load. openSinger holds AsyncTask's serial
 * executor on a latch until both tabs have views, then releases it so queued work runs. The
 * failure test first lets home's own loads drain, points the app at an unreachable address, and
 * then restores the test server before tapping try again.
 */
package com.brimeria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brimeria.AppTestSupport;
import com.brimeria.R;
import com.brimeria.util.CustomDialogs;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.evrato.EvratoAdapter;
import app.ui.account.AlbumFragment;

/** Job 9: the singer page. */
@RunWith(RobolectricTestRunner.class)
public class SingerActivityTest extends AppTestSupport {

    /**
     * Opens the singer page over home the way a singer item on the home screen does. The singer's
     * load answers once the tabs are laid out, as a network reply comes after the first frame: the
     * stand-in answers within setup() otherwise, before the pager has made the tabs' views.
     */
    public static SingerActivity openSinger(HomeActivity home, String id, String title) {
        // The "singer" action starts SingerActivity from home; the intent it started is captured
        // to build that activity.
        EvratoAdapter.openAction("singer", id, title, home, home.getSupportFragmentManager(), "", "", "");
        Intent intent = shadowOf(home).getNextStartedActivity();
        CountDownLatch laidOut = new CountDownLatch(1);
        // This task blocks the serial executor, so any task queued behind it waits until the latch
        // opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                laidOut.await();
            } catch (InterruptedException e) {
                // An interrupted wait fails the test instead of letting queued tasks run early.
                throw new AssertionError(e);
            }
        });
        SingerActivity singer = Robolectric.buildActivity(SingerActivity.class, intent).setup().get();
        waitUntil(() -> singer.findViewById(R.id.fragment_singer_gridView) != null
                && singer.findViewById(R.id.fragment_singer_list_recyclerView) != null);
        // Without this release the queued load never runs and later waits time out.
        laidOut.countDown();
        return singer;
    }

    public static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
    }

    /**
     * Builds a fresh row view for the position and reads its title text.
     */
    private static String gridTitle(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.genre_grid_row_title)).getText().toString();
    }

    @Test
    public void showsTheAlbumsAndSongsTabsAndOpensTheirItems() {
        SingerActivity singer = openSinger(home(), "11", "Ada Lark");
        GridView albums = singer.findViewById(R.id.fragment_singer_gridView);
        waitUntil(() -> albums.getAdapter() != null);
        // Singer 11 has two albums in the server's data.
        assertEquals(2, albums.getAdapter().getCount());
        assertEquals("Morning Light", gridTitle(albums, 0));
        assertEquals("Evening Light", gridTitle(albums, 1));
        assertEquals("Ada Lark", singer.getSupportActionBar().getTitle());
        // Tapping the second album opens an AlbumFragment in the container with that album's id,
        // 24.
        albums.getAdapter().getView(1, null, albums).findViewById(R.id.genre_grid_row_mainLayout).performClick();
        idleFor(100);
        AlbumFragment album = (AlbumFragment) singer.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("24", album.getArguments().getString("id"));

        ((ViewPager) singer.findViewById(R.id.mainViewPager)).setCurrentItem(1);
        RecyclerView songs = singer.findViewById(R.id.fragment_singer_list_recyclerView);
        String[] titles = {"Sunrise Song", "Open Window", "Coffee Steam", "Last Light"};
        assertEquals(titles.length, songs.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], ((TextView) row(songs, i).findViewById(R.id.evrato_competition_row_text)).getText().toString());
        // Tapping the fourth song starts MusicPlayerActivity with that song's id, 108.
        row(songs, 3).findViewById(R.id.row_mainLayout).performClick();
        Intent player = shadowOf(singer).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("108", player.getStringExtra("id"));
    }

    @Test
    public void aFailedLoadOffersTryAgain() {
        // home's own loads finish first, so the only failing load is the singer's
        HomeActivity home = home();
        // Waits until the thread pool is idle and its queue empty, so home's requests have
        // finished before the server address changes.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Port 1 on the local host accepts no connection, so the singer's load fails.
        useServer("http://127.0.0.1:1/");
        SingerActivity singer = openSinger(home, "12", "Ben Ruiz");
        waitUntil(() -> CustomDialogs.dialog != null && CustomDialogs.dialog.isShowing());
        GridView albums = singer.findViewById(R.id.fragment_singer_gridView);
        // A failed load leaves the grid without an adapter.
        assertEquals(null, albums.getAdapter());

        // Restored before tapping try again, so the retried load reaches the server and fills the
        // grid.
        useServer(server.getUrl());
        ((AlertDialog) CustomDialogs.dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> albums.getAdapter() != null);
        assertEquals("Blue Hours", gridTitle(albums, 0));
        // The failure does not close the activity.
        assertTrue(!singer.isFinishing());
    }
}
