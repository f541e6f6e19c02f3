/*
 * Saves and reads the app's local tables through the models' own methods: downloaded tracks,
 * search history and recently played items. The track helper writes one row per call, and the
 * tests then check list order, the wrap-around next and previous lookups, replacement on a
 * repeated id, field updates and deletion.
 */
package com.brimeria.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The local database through the models, as the app uses them once SarangApplication opened it. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    /**
     * Saves one track with the given id and title, a singer title built from the id, and like
     * status "1".
     */
    private static AlbumMusicModel track(String id, String title) {
        AlbumMusicModel track = new AlbumMusicModel();
        track.setMusicID(id);
        track.setTitle(title);
        track.setSingerTitle("Singer " + id);
        track.setUserlikestatus("1");
        track.save();
        return track;
    }

    @Test
    public void downloadedTracksAreListedAndWalkedInOrder() {
        track("7", "First");
        track("8", "Second");
        track("9", "Third");

        List<AlbumMusicModel> all = AlbumMusicModel.getAllFromDB();
        assertEquals(3, all.size());
        // Rows come back in the order saved, and each track's index is its position in that list.
        assertEquals("Second", all.get(1).getTitle());
        assertEquals(1, all.get(1).getFromMyMusicIndex());
        // The stored "1" reads back as true.
        assertTrue(all.get(0).getUserlikestatus());
        assertEquals("Singer 9", all.get(2).getSingerTitle());

        // Next and previous wrap around: next after index 2 is the first track, 7, and previous
        // before index 0 is the last, 9.
        assertEquals("8", AlbumMusicModel.getNextAlbumMusicModelFromDB(0).getMusicID());
        assertEquals("7", AlbumMusicModel.getNextAlbumMusicModelFromDB(2).getMusicID());
        assertEquals("9", AlbumMusicModel.getPreviousAlbumMusicModelFromDB(0).getMusicID());
        assertEquals("8", AlbumMusicModel.getPreviousAlbumMusicModelFromDB(2).getMusicID());
        // Shuffle returns one of the saved tracks, so only membership is checked.
        assertTrue(Arrays.asList("7", "8", "9").contains(AlbumMusicModel.getShuffleAlbumMusicModelFromDB().getMusicID()));
        assertEquals(2, AlbumMusicModel.getAlbumMusicModelFromDB("9").getFromMyMusicIndex());
        // An id with no row gives null.
        assertNull(AlbumMusicModel.getAlbumMusicModelFromDB("10"));
    }

    @Test
    public void emptyTableHasNoNextPreviousOrShuffle() {
        // With no rows, next, previous and shuffle all give null, even from index 0.
        assertNull(AlbumMusicModel.getNextAlbumMusicModelFromDB(0));
        assertNull(AlbumMusicModel.getPreviousAlbumMusicModelFromDB(0));
        assertNull(AlbumMusicModel.getShuffleAlbumMusicModelFromDB());
    }

    @Test
    public void sameMusicIdReplacesTheRowAndUpdateInDbSavesNewValues() {
        // A second save with the same music id replaces the row, leaving one row with the newer
        // title.
        track("7", "Old");
        track("7", "Again");
        List<AlbumMusicModel> all = AlbumMusicModel.getAllFromDB();
        assertEquals(1, all.size());
        assertEquals("Again", all.get(0).getTitle());

        AlbumMusicModel fresh = new AlbumMusicModel();
        fresh.setMusicID("7");
        fresh.setTitle("New");
        fresh.setLike("5");
        fresh.setUserlikestatus("0");
        // The update copies the new values onto the stored row when the ids match; status "0"
        // reads back as false.
        all.get(0).updateInDB(fresh);
        AlbumMusicModel stored = AlbumMusicModel.getAlbumMusicModelFromDB("7");
        assertEquals("New", stored.getTitle());
        assertEquals("5", stored.getLike());
        assertEquals(false, stored.getUserlikestatus());

        AlbumMusicModel other = new AlbumMusicModel();
        other.setMusicID("8");
        other.setTitle("Other");
        // An update from a model with another id leaves the stored row unchanged.
        stored.updateInDB(other);
        assertEquals("New", AlbumMusicModel.getAlbumMusicModelFromDB("7").getTitle());

        stored.delete();
        assertTrue(AlbumMusicModel.getAllFromDB().isEmpty());
    }

    @Test
    public void searchHistoryIsSavedAndRemovedByText() {
        new SearchHistoryModel("rock").save();
        // Removal matches the exact text, apostrophe included, and leaves the other entry.
        new SearchHistoryModel("rock'n roll").save();
        assertEquals(2, SearchHistoryModel.getAllFromDB().size());

        SearchHistoryModel.removeFromDB("rock'n roll");
        List<SearchHistoryModel> left = SearchHistoryModel.getAllFromDB();
        assertEquals(1, left.size());
        assertEquals("rock", left.get(0).getText());
    }

    @Test
    public void recentlyPlayedItemsAreSavedAndRead() {
        ItemResultModel item = new ItemResultModel();
        item.setItemId("7");
        item.setTitle("First");
        item.setSinger("Singer");
        item.setImage("http://127.0.0.1/image.png");
        item.save();
        // A second save with the same item id replaces the first, so one row with the later title
        // remains.
        item = new ItemResultModel();
        item.setItemId("7");
        item.setTitle("First again");
        item.save();

        List<ItemResultModel> recent = ItemResultModel.getAllFromDB();
        assertNotNull(recent);
        assertEquals(1, recent.size());
        assertEquals("First again", recent.get(0).getTitle());
        assertEquals("7", recent.get(0).getItemId());
    }
}
