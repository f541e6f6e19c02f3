/*
 * Robolectric tests for the playlist pages, driving real activities and fragments against the API
 * server the tests reach through `server`. Private helpers register and log in a user, create
 * folders through the API and open HomeActivity. Other helpers find, wait for and tap views by
 * their visible text, so each page is reached the way a user reaches it. Each test sets up data
 * through the API, acts on the screen, then checks both the views and the server's store, so the
 * assertions cover the requests the app sent as well as what it displays. Background work is
 * awaited with waitUntil and idleFor.
 */
package app.playlist.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brimeria.AppTestSupport;
import com.brimeria.R;
import com.brimeria.activity.HomeActivity;
import com.brimeria.activity.MusicPlayerActivity;
import com.brimeria.core.MusicApi;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.AlbumMusicModel;
import com.brimeria.util.CustomDialogs;
import com.brimeria.util.DownloadHelperAsync;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import app.evrato.EvratoAdapter;
import stubserver.ApiServer;

/** Jobs 16-21: add to playlist, my playlist, playlist categories, system playlist, downloads, recently played. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistPagesTest extends AppTestSupport {

    /**
     * The API is looked up on every call rather than kept in a field, so each call sees whatever
     * API the locator holds at that moment.
     */
    private static MusicApi api() {
        return ServiceLocator.getInstance().getMusicApi();
    }

    /** Registers a user through the server's API and stores it as the login screens do. */
    private static String user() {
        // The new id is read from the first element of the reply and passed to login, so the pages
        // and API calls that follow act for this user.
        String id = api().register("ann@example.org", "secret", "", "").first.result;
        login(id);
        return id;
    }

    /**
     * Creates a folder for the logged-in user and adds each track id to it in the order given,
     * then returns the folder id; with no tracks the folder stays empty.
     */
    private static String folder(String title, String... tracks) {
        String id = api().addFolder(title).first.getResult();
        for (String track : tracks) api().addMusicToFolder(id, track, false);
        return id;
    }

    /**
     * The activity is taken through its full setup lifecycle, then the test idles so the first
     * page loads can post their results before any view is examined.
     */
    private static HomeActivity home() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        idleFor(100);
        return activity;
    }

    /**
     * Returns the root view of the fragment that the pager's adapter gives for that position;
     * index 0 holds the home sections list.
     */
    private static View page(HomeActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /**
     * Returns the fragment now in the container, where detail pages are placed, or null once that
     * page has been removed.
     */
    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The page's list once it holds count rows. */
    private static RecyclerView list(View root, int count) {
        // Waits until the adapter exists and reports exactly count items, then idles so the rows
        // are laid out and their child views can be read; a count of 0 checks that the page ends
        // up empty.
        RecyclerView list = root.findViewById(R.id.fragment_search_list_recyclerView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        idleFor(100);
        return list;
    }

    /** The shown view holding the text, or null. */
    private static View find(View view, String text) {
        // A depth-first search that returns the first shown TextView whose text equals the given
        // string exactly, so hidden copies of the same text on other pages are skipped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown())
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the row showing the text, as a user does (long press when asked). */
    private static void tap(View root, String text, boolean longPress) {
        waitUntil(() -> find(root, text) != null);
        // The view is looked up again after the wait because the lambda cannot hand it out. The
        // loop then climbs through the parents to the first view that responds to the chosen
        // gesture, since the text usually sits inside a row that owns the listener.
        View view = find(root, text);
        while (!(longPress ? view.isLongClickable() : view.hasOnClickListeners())) view = (View) view.getParent();
        if (longPress) view.performLongClick();
        else view.performClick();
        idleFor(100);
    }

    /**
     * Joins the text of each attached row, with a semicolon after every entry, so two rows A and B
     * give "A;B;". Only rows that are currently child views are read, so rows scrolled off screen
     * are left out.
     */
    private static String titles(RecyclerView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            text.append(((TextView) list.getChildAt(i).findViewById(R.id.evrato_competition_row_text)).getText()).append(';');
        return text.toString();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The cast assumes that the last dialog Robolectric recorded is an AlertDialog.
     */
    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Polls the application's shadow for the next started activity; the one-element array lets the
     * lambda keep the intent it finds, because reading it removes it from the queue.
     */
    private static Intent started() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Returns the tracks of the user's first stored folder; each test that calls this creates a
     * single folder, so index 0 is that folder.
     */
    private List<String> tracksOf(String userId) {
        return server.getStore().getFolders(userId).get(0).tracks;
    }

    @Test
    public void addToPlaylistFromThePlayer() {
        String userId = user();
        // The player is opened on track 101 through the "id" extra, the same extra the other tests
        // read from started player intents.
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class,
                new Intent().putExtra("id", "101")).setup().get();
        waitUntil(() -> find(player.getWindow().getDecorView(), "Sunrise Song") != null);
        player.findViewById(R.id.music_player_Play_list_layout).performClick();
        idleFor(100);
        AddToPlaylistDialog dialog = (AddToPlaylistDialog) player.getSupportFragmentManager().findFragmentByTag("tag");
        // A new user has no folders, so the dialog's list must settle at zero rows.
        list(dialog.getView(), 0);

        // The add button opens an alert with a text input, and the alert's own add button creates
        // the folder from the typed title; the list then shows that one folder.
        dialog.getView().findViewById(R.id.layout_add).performClick();
        ((TextView) latestAlert().findViewById(R.id.editTextDialogUserInput)).setText("Road trip");
        latestAlert().findViewById(R.id.layout_add).performClick();
        RecyclerView list = list(dialog.getView(), 1);
        assertEquals("Road trip;", titles(list));

        // Tapping the folder adds track 101 to it. A dialog holding a tick view confirms the add,
        // and the test then waits for that dialog to close without any tap.
        tap(list, "Road trip", false);
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.tick) != null));
        assertEquals(Arrays.asList("101"), tracksOf(userId));
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.tick) != null && d.isShowing()));
    }

    @Test
    public void myPlaylistListsRemovesATrackAndIsDeleted() {
        String userId = user();
        // The two tracks are listed in the order they were added, so row 1 holds the second one.
        folder("Road trip", "101", "102");
        HomeActivity activity = home();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.img_search);
        // The pager is kept as the search root so that at the end the test can check the deleted
        // folder is gone from it.
        View myMusic = activity.findViewById(R.id.viewpager);
        tap(myMusic, "Road trip", false);
        PlaylistDetailFragment page = (PlaylistDetailFragment) shown(activity);
        assertEquals("Sunrise Song;Open Window;", titles(list(page.getView(), 2)));

        // Deleting row 1 first asks for confirmation; only the positive button sends the removal,
        // after which one row and one stored track are left.
        list(page.getView(), 2).getChildAt(1).findViewById(R.id.img_delete).performClick();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Sunrise Song;", titles(list(page.getView(), 1)));
        assertEquals(Arrays.asList("101"), tracksOf(userId));

        // The page's own delete button, outside the rows, deletes the whole folder: the page is
        // removed, the store holds no folders and the pager no longer shows the title.
        page.getView().findViewById(R.id.img_delete).performClick();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shown(activity) == null);
        assertTrue(server.getStore().getFolders(userId).isEmpty());
        waitUntil(() -> find(myMusic, "Road trip") == null);
    }

    @Test
    public void leavingAPlaylistWhileItIsDeletedKeepsTheAppRunning() {
        String userId = user();
        folder("Road trip", "101");
        HomeActivity activity = home();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.img_search);
        tap(activity.findViewById(R.id.viewpager), "Road trip", false);
        PlaylistDetailFragment page = (PlaylistDetailFragment) shown(activity);
        list(page.getView(), 1);
        // The deletion is confirmed and back is pressed at once, so the reply arrives after the
        // page has gone; the test expects the latest dialog to close and the folder to be deleted
        // on the server.
        page.getView().findViewById(R.id.img_delete).performClick();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        activity.onBackPressed();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.getStore().getFolders(userId).isEmpty());
    }

    @Test
    public void aCategoryListsItsPlaylistsAndATapPlaysTheFirstTrack() {
        HomeActivity activity = home();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.browse);
        // The browse tab's Moods category opens a PlaylistFragment that lists two playlists.
        tap(activity.findViewById(R.id.viewpager), "Moods", false);
        PlaylistFragment page = (PlaylistFragment) shown(activity);
        RecyclerView list = list(page.getView(), 2);
        assertEquals("Calm Morning;Late Night;", titles(list));

        // Tapping a playlist starts the player straight away; the intent carries track 105 in id
        // and 42 in FROM_ID, values taken from the server's catalogue.
        tap(list, "Late Night", false);
        Intent player = started();
        assertEquals("105", player.getStringExtra("id"));
        assertEquals("42", player.getStringExtra("FROM_ID"));
    }

    @Test
    public void aSystemPlaylistListsItsNumberedTracks() {
        HomeActivity activity = home();
        // On the default home page, the Calm Morning playlist opens a MusicFragment with three
        // tracks; row index 1 shows the number 2, so numbering starts at 1.
        tap(activity.findViewById(R.id.viewpager), "Calm Morning", false);
        MusicFragment page = (MusicFragment) shown(activity);
        RecyclerView list = list(page.getView(), 3);
        assertEquals("Sunrise Song;Slow Blue;River Road;", titles(list));
        assertEquals("2", ((TextView) list.getChildAt(1).findViewById(R.id.list_number)).getText().toString());

        // Tapping the second track starts the player with id 104 and 41 in FROM_ID.
        tap(list, "Slow Blue", false);
        Intent player = started();
        assertEquals("104", player.getStringExtra("id"));
        assertEquals("41", player.getStringExtra("FROM_ID"));
    }

    @Test
    public void downloadedMusicsAreListedAndALongPressDeletesFileAndRow() {
        HomeActivity activity = home();
        // A model for track 101 is built from the server's detail reply and downloaded in the
        // background; the wait ends once the download is recorded in the database.
        AlbumMusicModel model = AlbumMusicModel.getAlbumMusicModel(api().getMusicDetail("101", "", "").first.getResult(), "", "");
        new DownloadHelperAsync(model, activity, null, null).execute();
        waitUntil(() -> AlbumMusicModel.getAlbumMusicModelFromDB("101") != null);
        // The downloads page is shown through the navigator, as the app shows it, and must list
        // the single download.
        ServiceLocator.getInstance().getNavigator().showFragment(new DownloadedMusicFragment(), "search", activity.getSupportFragmentManager());
        idleFor(100);
        RecyclerView list = list(shown(activity).getView(), 1);
        assertEquals("Sunrise Song;", titles(list));

        // A long press on the row asks before deleting; confirming removes the row, the database
        // record and the local file.
        tap(list, "Sunrise Song", true);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        list(shown(activity).getView(), 0);
        assertNull(AlbumMusicModel.getAlbumMusicModelFromDB("101"));
        assertFalse(DownloadHelperAsync.getLocalFile(model).exists());
    }

    @Test
    public void recentlyPlayedListsTheHistoryPageByPage() throws Exception {
        // a catalogue of 60 tracks, so the history runs past the first page of 50
        JsonObject catalog = server.getStore().getCatalog().deepCopy();
        // Each pass deep-copies the first track so the appended entries are separate objects: i =
        // 1 gives id 301 and title Track 1, and i = 50 gives id 350 and Track 50.
        for (int i = 1; i <= 50; i++) {
            JsonObject track = catalog.getAsJsonArray("tracks").get(0).getAsJsonObject().deepCopy();
            track.addProperty("id", String.valueOf(300 + i));
            track.addProperty("title", "Track " + i);
            catalog.getAsJsonArray("tracks").add(track);
        }
        // The enlarged catalogue is written to a temporary file and a new server is started on it;
        // useServer points the app at the new URL before the user is registered, so the user
        // exists on that server.
        File file = File.createTempFile("catalog", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), catalog.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = ApiServer.start(0, file);
        useServer(server.getUrl());
        user();
        // Every catalogue track is played in order to build the history, so the latest entries are
        // Track 50 and then Track 49.
        for (JsonElement track : catalog.getAsJsonArray("tracks")) api().playMusic(track.getAsJsonObject().get("id").getAsString());

        HomeActivity activity = home();
        // The recently played section sits among the later home sections, so the list is scrolled
        // to its last item to bring the title on screen before the tap.
        RecyclerView sections = page(activity, 0).findViewById(R.id.fragment_home_main_RecyclerView);
        waitUntil(() -> sections.getAdapter() != null && sections.getAdapter().getItemCount() > 5);
        sections.scrollToPosition(sections.getAdapter().getItemCount() - 1);
        tap(sections, "Recently played", false);
        // The first page shows 50 rows, newest first. Scrolling to index 49, the last of them,
        // makes the page load more until all 60 are listed.
        RecyclerView list = list(shown(activity).getView(), 50);
        assertTrue(titles(list).startsWith("Track 50;Track 49;"));
        list.scrollToPosition(49);
        list(shown(activity).getView(), 60);
    }

    @Test
    public void addToPlaylistRefusesAnEmptyTitleAndAsksBeforeAddingADuplicate() {
        String userId = user();
        folder("Road trip", "101");
        HomeActivity activity = home();
        // A bare model holding only the music id is enough for the dialog, which is shown directly
        // here rather than from the player.
        AlbumMusicModel model = new AlbumMusicModel();
        model.setMusicID("101");
        AddToPlaylistDialog.newInstance(model).show(activity.getSupportFragmentManager(), "tag");
        idleFor(100);
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("tag").getView();
        // Pressing add in the input alert with nothing typed shows the no_input toast while the
        // alert stays up, so its cancel button is pressed to close it.
        dialog.findViewById(R.id.layout_add).performClick();
        latestAlert().findViewById(R.id.layout_add).performClick();
        assertEquals(activity.getString(R.string.no_input), ShadowToast.getTextOfLatestToast());
        latestAlert().findViewById(R.id.cancel).performClick();

        String duplicate = activity.getString(R.string.duplicate_music);
        // Track 101 is already in the folder, so the tap asks with the duplicate message and the
        // negative answer adds nothing. A second tap asks again, and the positive answer adds a
        // second copy, giving 2 tracks in the same single folder.
        tap(list(dialog, 1), "Road trip", false);
        waitUntil(() -> duplicate.equals(message(latestAlert())));
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        tap(list(dialog, 1), "Road trip", false);
        waitUntil(() -> duplicate.equals(message(latestAlert())) && latestAlert().isShowing());
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> tracksOf(userId).size() == 2);
        assertEquals(1, server.getStore().getFolders(userId).size());
    }

    @Test
    public void noDataRepliesShowEmptyPages() {
        user();
        String id = folder("Road trip", "101");
        HomeActivity activity = home();
        // openAction with the user playlist item type opens the folder page directly; after its
        // only track is deleted, the page must show an empty list.
        EvratoAdapter.openAction("user_play_list_item", id, "Road trip", activity, activity.getSupportFragmentManager(), "", "", "");
        idleFor(100);
        list(shown(activity).getView(), 1).getChildAt(0).findViewById(R.id.img_delete).performClick();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        list(shown(activity).getView(), 0);

        // The music search page must also show an empty list, and the static CustomDialogs.dialog
        // field is expected to be null at the end.
        MusicSearchFragment.show(activity.getSupportFragmentManager());
        idleFor(100);
        list(shown(activity).getView(), 0);
        assertNull(CustomDialogs.dialog);
    }
}
