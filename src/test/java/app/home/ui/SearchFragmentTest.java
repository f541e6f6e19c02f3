/*
 * Covers the search page reached from home's search button and the typed list pages opened through
 * EvratoAdapter.openAction. Text goes straight into the fragment's searchInput, and helpers wait
 * for the results adapter to show an expected first title before rows are read by position.
 * Tapping a result starts the player and stores the query in the search history database, which
 * the empty-input state lists. One test restarts the stub server with a larger catalog to exercise
 * paging at 50 items per page.
 */
package app.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brimeria.AppTestSupport;
import com.brimeria.R;
import com.brimeria.activity.HomeActivity;
import com.brimeria.activity.MusicPlayerActivity;
import com.brimeria.model.SearchHistoryModel;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.evrato.EvratoAdapter;
import stubserver.ApiServer;

/** Job 6: the search page, its history and paging, and the typed list pages. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest extends AppTestSupport {
    /**
     * Holds the enlarged catalog file that serveSixtyMoreTracks writes.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HomeActivity home;
    private SearchFragment search;
    private RecyclerView results;

    private void openHome() {
        home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        idleFor(100);
    }

    /** Home's search button shows page 4, the search page; it is ready once its first load is in. */
    private void openSearchPage() {
        openHome();
        ViewPager pager = home.findViewById(R.id.viewpager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        // The search button sits on page 0's view; clicking it is expected to switch the pager to
        // page 4.
        pages.getItem(0).getView().findViewById(R.id.img_search).performClick();
        assertEquals(4, pager.getCurrentItem());
        search = (SearchFragment) pages.getItem(4);
        results = search.getView().findViewById(R.id.fragment_search_list_recyclerView);
        // The adapter is set only once the first load is in, so its presence marks the page as
        // ready.
        waitUntil(() -> results.getAdapter() != null);
    }

    private void type(String text) {
        // The text is set directly, with no key or submit event; the assertions that follow show
        // the page reacting to the change alone.
        search.searchInput.setText(text);
    }

    private void typeAndWait(String text, String firstTitle) {
        type(text);
        // Waiting for a non-empty list whose first title matches means a stale list from an
        // earlier query is never read.
        waitUntil(() -> results.getAdapter().getItemCount() > 0 && title(results, 0).equals(firstTitle));
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.evrato_competition_row_text)).getText().toString();
    }

    private static void tap(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.row_mainLayout).performClick();
    }

    private List<String> history() {
        List<String> texts = new ArrayList<>();
        // Entries come back in database order, which the history test expects to be oldest first.
        for (SearchHistoryModel model : SearchHistoryModel.getAllFromDB()) texts.add(model.getText());
        return texts;
    }

    @Test
    public void searchListsOpensKeepsTheSearchAndGoesBack() {
        openSearchPage();
        typeAndWait("sunrise", "Sunrise Song");
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getItemCount());
        tap(results, 0);
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("101", player.getStringExtra("id"));

        // Clearing the text hides the results and shows the history; tapping the first history row
        // refills the input and runs the search again.
        type("");
        RecyclerView shown = search.getView().findViewById(R.id.search_history_list);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(View.GONE, results.getVisibility());
        row(shown, 0).performClick();
        assertEquals("sunrise", search.searchInput.getText().toString());
        waitUntil(() -> results.getAdapter().getItemCount() == 1);

        // The back button returns the pager to page 0, home.
        search.backButton.performClick();
        assertEquals(0, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void shortTextIsNotSentNothingFoundShowsTheEmptyTextAndHistoryKeepsOneOfEach() {
        openSearchPage();
        // Two letters are not searched: results stay hidden and history stays shown.
        type("su");
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, search.getView().findViewById(R.id.search_history_list).getVisibility());

        // A query with no match shows the empty-list text.
        type("zzzz");
        waitUntil(() -> search.getView().findViewById(R.id.txt_empty_list).getVisibility() == View.VISIBLE);

        // Tapping a result stores the query. Searching sunrise, stone, then sunrise again leaves
        // one sunrise entry moved last, so the stored order is stone, sunrise and the history list
        // shows sunrise first.
        for (String[] query : new String[][]{{"sunrise", "Sunrise Song"}, {"stone", "Stone Bridge"}, {"sunrise", "Sunrise Song"}}) {
            typeAndWait(query[0], query[1]);
            tap(results, 0);
        }
        assertEquals(List.of("stone", "sunrise"), history());
        type("");
        RecyclerView shown = search.getView().findViewById(R.id.search_history_list);
        assertEquals(2, shown.getAdapter().getItemCount());
        assertEquals("sunrise", ((TextView) row(shown, 0).findViewById(R.id.text)).getText().toString());
    }

    /** Restarts the server with 60 more tracks "Long Song N" by the singer Ada Lark (pages hold 50). */
    private void serveSixtyMoreTracks() throws Exception {
        // The catalog is deep-copied so the running store's copy is left unchanged; the new tracks
        // get ids 500 to 559 and singer 11.
        JsonObject catalog = server.getStore().getCatalog().deepCopy();
        for (int i = 0; i < 60; i++) {
            JsonObject track = new JsonObject();
            track.addProperty("id", String.valueOf(500 + i));
            track.addProperty("title", "Long Song " + i);
            track.addProperty("singer", "11");
            catalog.getAsJsonArray("tracks").add(track);
        }
        File file = folder.newFile();
        Files.write(file.toPath(), catalog.toString().getBytes(StandardCharsets.UTF_8));
        // The old server is stopped and a new one started from the file; useServer then points the
        // app at the new server's URL.
        server.stop();
        server = ApiServer.start(0, file);
        useServer(server.getUrl());
    }

    @Test
    public void aRegainedConnectionKeepsTheResultsShown() {
        openSearchPage();
        typeAndWait("sunrise", "Sunrise Song");
        // Broadcasts a connectivity change with noConnectivity false, as when the connection comes
        // back; once the progress bar hides, the single result must still be shown.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", false));
        idleFor(100);
        waitUntil(() -> home.getProgressBar().getVisibility() == View.GONE);
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("Sunrise Song", title(results, 0));
    }

    private static void scrollToEndUntil(RecyclerView list, int count) {
        // Scrolling to the last loaded item is what asks for the next page; the wait is for the
        // exact new total, e.g. 50 growing to 60.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil(() -> list.getAdapter().getItemCount() == count);
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() throws Exception {
        serveSixtyMoreTracks();
        openSearchPage();
        typeAndWait("long song", "Long Song 0");
        // The first page holds 50 of the 60 Long Song tracks, and the second page adds the
        // remaining 10.
        assertEquals(50, results.getAdapter().getItemCount());
        scrollToEndUntil(results, 60);
        assertEquals("Long Song 0", title(results, 0));
        assertEquals("Long Song 59", title(results, 59));

        // The music page lists every track: 8 catalog tracks plus 60 = 68, so Long Song 59 is
        // last, at index 67.
        EvratoAdapter.openAction("music_page", null, "Music", home, home.getSupportFragmentManager(), "", "", "");
        idleFor(100);
        RecyclerView musics = home.getSupportFragmentManager().findFragmentById(R.id.container).getView()
                .findViewById(R.id.fragment_search_list_recyclerView);
        waitUntil(() -> musics.getAdapter() != null);
        assertEquals(50, musics.getAdapter().getItemCount());
        scrollToEndUntil(musics, 68);
        assertEquals("Long Song 59", title(musics, 67));
    }

    private RecyclerView openPage(String action) {
        // Opens the typed page into the container and returns its list once the adapter is set.
        EvratoAdapter.openAction(action, null, "", home, home.getSupportFragmentManager(), "", "", "");
        idleFor(100);
        RecyclerView list = home.getSupportFragmentManager().findFragmentById(R.id.container).getView()
                .findViewById(R.id.fragment_search_list_recyclerView);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private Fragment shownPage() {
        idleFor(100);
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void typedPagesListTheirKindAndGoBack() {
        openHome();
        // Each entry holds an action, its expected item count and its first title.
        String[][] pages = {{"music_page", "8", "Sunrise Song"}, {"podcast_page", "2", "Talk One: Listening"},
                {"albums_page", "4", "Morning Light"}, {"genre_page", "4", "Pop"}};
        for (String[] page : pages) {
            RecyclerView list = openPage(page[0]);
            assertEquals(page[0], Integer.parseInt(page[1]), list.getAdapter().getItemCount());
            assertEquals(page[2], title(list, 0));
            // Only the genre page is tapped through: its first genre, Pop, opens a list of six
            // items, and back must return to the same list view.
            if (page[0].equals("genre_page")) {
                tap(list, 0);
                Fragment genre = shownPage();
                RecyclerView items = genre.getView().findViewById(R.id.fragment_search_list_recyclerView);
                waitUntil(() -> items.getAdapter() != null);
                assertEquals("Pop", ((TextView) genre.getView().findViewById(R.id.txt_title)).getText().toString());
                assertEquals(6, items.getAdapter().getItemCount());
                home.onBackPressed();
                // Compared by reference, showing that the genre page's view was kept rather than
                // rebuilt.
                assertTrue(shownPage().getView().findViewById(R.id.fragment_search_list_recyclerView) == list);
            }
            // The back image empties the container, so no fragment is shown afterwards.
            shownPage().getView().findViewById(R.id.img_back).performClick();
            assertEquals(null, shownPage());
        }
    }
}
