/*
 * Drives the home activity under Robolectric and checks the three home pager pages: which section
 * titles, sliders and banners each one shows, and where a tap on each named item lands. open
 * builds the activity and returns a page's list once its rows are laid out. item finds the
 * clickable row for a title, and tap clicks that row and reduces the outcome to a string taken
 * from a started intent, the fragment now in the container, or the pager's page. The activity
 * field must be set before tap or container run, and userWithPlaylist must run before open
 * wherever a page depends on a logged-in user.
 */
package app.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brimeria.AppTestSupport;
import com.brimeria.R;
import com.brimeria.activity.HomeActivity;
import com.brimeria.core.PlayerSession;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.AlbumMusicModel;
import com.brimeria.model.ItemResultModel;
import com.brimeria.util.DownloadHelperAsync;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.evrato.EvratoAdapter;

/** Jobs 3, 4 and 5: the home showcase, browse and my music pages, and where their items lead. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class HomeFragmentTest extends AppTestSupport {

    /**
     * Set by open, or built directly in the empty-showcase test; tap and container read it, so
     * they fail until one of these has run.
     */
    HomeActivity activity;

    /** Opens home with the server's ad settings (off), waits for the page's list to fill. */
    RecyclerView open(int page, int rows) {
        // Ads are switched off on the shared player session before the activity is built, so the
        // setting is already in place when home first loads.
        ServiceLocator.getInstance().getPlayerSession().setShowAds(false);
        activity = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(page);
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView()
                .findViewById(R.id.fragment_home_main_RecyclerView);
        // Ready means an adapter exists, it reports exactly rows items, and that many child views
        // are laid out. The child count matters because views() and item() search the view tree,
        // not the adapter, so any row that is not yet bound would be invisible to them.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    /** The views in the tree under root of the given id, in drawing order. */
    public static List<View> views(View root, int id) {
        // Pre-order recursion: a view is added before its descendants. Only children that are
        // actually attached are visited, so rows a RecyclerView has not bound are never found.
        List<View> found = new ArrayList<>();
        if (root.getId() == id) found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), id));
        return found;
    }

    /**
     * Every view carrying the id under root must be a TextView, or the cast throws
     * ClassCastException.
     */
    static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root, id)) texts.add(((TextView) view).getText().toString());
        return texts;
    }

    /** The item row showing this title, as the user taps it; slider pages are swiped to first. */
    public static View item(View root, String title) {
        // For each slider pager whose shown rows lack the title, jump to its last page. With the
        // three-page slider checked in the first test, getCount() - 1 = 2 is selected, so a title
        // on the middle page is found only if that page is already current.
        for (View pager : views(root, R.id.main_fragment_recycler_slider_pager))
            if (!texts(pager, R.id.evrato_competition_row_text).contains(title))
                ((ViewPager) pager).setCurrentItem(((ViewPager) pager).getAdapter().getCount() - 1);
        // Gives the pager time to settle after the jump, so the new page's rows are in the tree
        // before the search below.
        idleFor(100);
        // The first match in pre-order wins, so a title that appears twice resolves to whichever
        // row is drawn first.
        for (View text : views(root, R.id.evrato_competition_row_text)) {
            if (((TextView) text).getText().toString().equals(title)) {
                // Climbs to the nearest ancestor that has a click listener, which is the view a
                // user's tap actually reaches. If no ancestor has one, the walk runs off the top
                // of the tree and throws.
                View row = text;
                while (!row.hasOnClickListeners()) row = (View) row.getParent();
                return row;
            }
        }
        throw new AssertionError("no item " + title);
    }

    /** Taps the item and tells where it landed: a started screen, the fragment put in the container, or the page. */
    String tap(View list, String title) {
        // Captured before the click so a fragment swap is detected by reference, even when the new
        // fragment has the same class.
        Fragment before = container();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        int page = pager.getCurrentItem();
        item(list, title).performClick();
        // Accepts any of three landings: a started activity (peek leaves it queued), a different
        // container fragment, or a pager page change.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || container() != before || pager.getCurrentItem() != page);
        // getNextStartedActivity consumes the intent, so the next tap starts with an empty queue.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Implicit intents render as action plus data URL; explicit ones render as short class
        // name plus the id extra, e.g. ".activity.MusicPlayerActivity 108".
        if (started != null) return started.getComponent() == null ? started.getAction() + " " + started.getDataString()
                : started.getComponent().getShortClassName() + " " + started.getStringExtra("id");
        // No activity and an unchanged fragment means only the pager moved, e.g. "page 1" for My
        // music.
        if (container() == before) return "page " + pager.getCurrentItem();
        Bundle args = container().getArguments();
        // A missing type or id argument becomes an empty string, which is why some expected
        // landings have two spaces, e.g. "MusicFragment  41" has no type.
        return container().getClass().getSimpleName() + " " + args.getString("type", "") + " " + args.getString("id", "");
    }

    /**
     * Null while nothing has been put in the container; tap compares the result by reference.
     */
    Fragment container() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Arguments alternate title and expected landing, and the title doubles as the failure
     * message. An odd count throws on the last title. Taps run in order on one activity, so each
     * one starts from the state the previous tap left behind.
     */
    void assertLandings(RecyclerView list, String... titlesAndLandings) {
        for (int i = 0; i < titlesAndLandings.length; i += 2)
            assertEquals(titlesAndLandings[i], titlesAndLandings[i + 1], tap(list, titlesAndLandings[i]));
    }

    /** A user with one playlist, registered through the server's own API. */
    void userWithPlaylist() {
        // Both requests go straight to the stub store's handler and reuse one map, so the playlist
        // request still carries the register fields. The playlist request and login use id 1, the
        // id this registration is assumed to receive.
        Map<String, String> fields = new HashMap<>();
        fields.put("action", "register");
        fields.put("email", "ana@example.com");
        fields.put("password", "secret");
        server.getStore().handle(fields, null, null);
        fields.put("action", "playlist");
        fields.put("step", "addFolder");
        fields.put("userid", "1");
        fields.put("title", "Mine");
        server.getStore().handle(fields, null, null);
        login("1");
    }

    @Test
    public void homeShowsTheShowcaseRowsAndEachItemOpensByItsAction() {
        userWithPlaylist();
        RecyclerView list = open(0, 7);

        // Two sliders are expected; the first slider's indicator has one child per slider page,
        // three here.
        List<View> sliders = views(list, R.id.main_fragment_recycler_slider_pager);
        assertEquals(2, sliders.size());
        assertEquals(3, ((ViewGroup) views(list, R.id.indicator).get(0)).getChildCount());
        assertEquals(List.of("New music", "Podcasts", "My playlists"), texts(list, R.id.main_fragment_recycler_list_title));
        assertEquals(2, views(list, R.id.main_fragment_recycler_banner).size());

        // The More toggle switches the New music list to a grid and its label to Close, and a
        // second click restores both.
        TextView more = (TextView) views(list, R.id.main_fragment_recycler_list_more).get(0);
        RecyclerView newMusic = (RecyclerView) views(list, R.id.main_fragment_recycler_list).get(0);
        assertEquals("More", more.getText().toString());
        more.performClick();
        assertEquals("Close", more.getText().toString());
        assertTrue(newMusic.getLayoutManager() instanceof GridLayoutManager);
        more.performClick();
        assertEquals("More", more.getText().toString());
        assertFalse(newMusic.getLayoutManager() instanceof GridLayoutManager);

        // My music comes last because tapping it moves the pager to page 1 instead of opening
        // anything, and that would change what later taps see.
        assertLandings(list,
                "Last Light", ".activity.MusicPlayerActivity 108",
                "Ada Lark", ".activity.SingerActivity 11",
                "Morning Light", ".activity.MusicPlayerActivity 101",
                "Calm Morning", "MusicFragment  41",
                "About this service", Intent.ACTION_VIEW + " " + server.getUrl() + "page/about",
                "Jazz", "SearchFragment genre 2",
                "Moods", "PlaylistFragment  31",
                "Mine", "PlaylistDetailFragment  1001",
                "Music", "SearchFragment music ",
                "Albums", "SearchFragment album ",
                "Podcasts", "SearchFragment podcast ",
                "Genres", "SearchFragment genreList ",
                "Recently played", "MusicSearchFragment  ",
                "My music", "page 1");
    }

    @Test
    public void browseShowsCategoriesPodcastsAlbumsRecentMusicsAndGenres() {
        // Page 2 is browse; it loads without a logged-in user and lays out five rows.
        RecyclerView list = open(2, 5);

        assertEquals(List.of("Playlist", "Podcasts", "New albums", "Recent musics", "Genres"),
                texts(list, R.id.main_fragment_recycler_list_title));
        assertLandings(list,
                "Activities", "PlaylistFragment  32",
                "Talk Two: Making Songs", ".activity.MusicPlayerActivity 152",
                "Blue Hours", ".activity.MusicPlayerActivity 104",
                "Open Window", ".activity.MusicPlayerActivity 102",
                "Folk", "SearchFragment genre 3");
    }

    /** A downloaded track: its row and its file in the downloads folder. */
    static File download(String id, String title, String podcast) throws Exception {
        // The track row is saved to the local database, and an empty file is created at the path
        // DownloadHelperAsync gives for it. mkdirs creates the downloads folder if it is absent.
        // Returning the file lets a test delete it to leave a row with no file.
        AlbumMusicModel track = new AlbumMusicModel();
        track.setMusicID(id);
        track.setTitle(title);
        track.setSingerTitle("Singer");
        // Tests pass "1" for the podcast track, which then lists under My podcasts, and "0" for
        // music, which lists under My downloads.
        track.setIsPodcast(podcast);
        track.save();
        File file = DownloadHelperAsync.getLocalFile(track);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void myMusicShowsDownloadsPlaylistsAndRecentlyPlayed() throws Exception {
        userWithPlaylist();
        download("104", "Slow Blue", "0");
        download("151", "Talk One: Listening", "1");
        // A locally saved item is the source of the Recently played section.
        ItemResultModel played = new ItemResultModel();
        played.setItemId("106");
        played.setTitle("River Road");
        played.save();
        RecyclerView list = open(1, 4);

        assertEquals(List.of("My downloads", "My podcasts", "My playlists", "Recently played"),
                texts(list, R.id.main_fragment_recycler_list_title));
        PlayerSession session = ServiceLocator.getInstance().getPlayerSession();
        // Playing a download sets the session's my-music flag and playing from history clears it,
        // so these two taps must stay in this order.
        assertEquals(".activity.MusicPlayerActivity 104", tap(list, "Slow Blue"));
        assertTrue(session.isInMyMusicSession());
        assertEquals(".activity.MusicPlayerActivity 106", tap(list, "River Road"));
        assertFalse(session.isInMyMusicSession());
        assertLandings(list,
                "Talk One: Listening", ".activity.MusicPlayerActivity 151",
                "Mine", "PlaylistDetailFragment  1001");
    }

    @Test
    public void myMusicNeedsAUserAndLeavesOutEmptySections() throws Exception {
        // With no user, home lays out six rows, compared with seven in the logged-in test, and its
        // My music item still moves the pager to page 1.
        assertEquals("page 1", tap(open(0, 6), "My music"));
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(1) instanceof NoLoginFragment);

        // a stored user with a playlist, no history and a download whose file is gone
        userWithPlaylist();
        // The file is deleted right after it is created, so a download row exists with no file.
        // Opening the page is expected to drop that row from the database and show only My
        // playlists.
        download("104", "Slow Blue", "0").delete();
        RecyclerView list = open(1, 1);
        assertEquals(List.of("My playlists"), texts(list, R.id.main_fragment_recycler_list_title));
        assertTrue(AlbumMusicModel.getAllFromDB().isEmpty());
    }

    /** A showcase with no sections leaves home empty; an album with no tracks plays nothing. */
    @Test
    public void anEmptyShowcaseAndAnAlbumWithoutTracksShowAndPlayNothing() {
        // An empty showcase array on the stub server gives home no sections to show.
        server.getStore().getCatalog().add("evrato", new JsonArray());
        // track 108 is album 24's only track
        server.getStore().getCatalog().getAsJsonArray("tracks").get(7).getAsJsonObject().remove("album");
        ServiceLocator.getInstance().getPlayerSession().setShowAds(false);
        activity = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        // With no sections no list ever fills, so the wait is on the session's showcase data
        // arriving instead of on rows.
        waitUntil(() -> ServiceLocator.getInstance().getPlayerSession().getEvrato() != null);
        idleFor(100);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // An empty showcase leaves the home list with no adapter at all.
        assertNull(((RecyclerView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView()
                .findViewById(R.id.fragment_home_main_RecyclerView)).getAdapter());

        // album loads run one after another, so album 21's track starts only after album 24's load is in
        EvratoAdapter.openAction("album", "24", "", activity, null, "", "evrato", "0");
        EvratoAdapter.openAction("album", "21", "", activity, null, "", "evrato", "0");
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Only album 21's track, 101, starts; album 24 starts nothing.
        assertEquals("101", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("id"));
    }
}
