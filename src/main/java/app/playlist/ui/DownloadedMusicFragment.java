/*
 * Lists the tracks stored in the local database, keeping only entries whose downloaded file still
 * exists and whose podcast flag matches podcastFlag(). Database rows whose file is missing are
 * deleted during the same pass. The kept tracks are wrapped as a "music" result and shown with an
 * adapter that offers deletion, and no further pages are ever requested.
 */
package app.playlist.ui;

import android.util.Pair;

import app.home.ui.SearchFragment;
import app.musiclist.adapter.DeleteMyMusicAdapter;
import app.musiclist.adapter.MusicListAdapter;

import com.brimeria.model.AlbumMusicModel;
import com.brimeria.model.SearchModel;
import com.brimeria.util.DownloadHelperAsync;

import java.util.LinkedList;
import java.util.List;

public class DownloadedMusicFragment extends SearchFragment {
    private List<AlbumMusicModel> myMusics;

    /**
     * Returns false because the full list comes from the local database in one read.
     */
    @Override
    protected boolean canLoadMore() {
        return false;
    }

    public DownloadedMusicFragment() {
    }

    /**
     * Keeps the downloaded musics whose podcast flag matches the given one.
     * Entries whose local file no longer exists are deleted.
     */
    public static List<AlbumMusicModel> filterByPodcast(List<AlbumMusicModel> musicList, String podcastFlag) {
        List<AlbumMusicModel> podcastMusicList = new LinkedList<>();

        for (AlbumMusicModel music : musicList) {
            // The file check comes before the flag check, so a row whose file is missing is
            // deleted whatever its flag; for example, a podcast entry flagged "1" is deleted even
            // when filtering for "0".
            if (DownloadHelperAsync.getLocalFile(music).exists()) {
                if (music.getIsPodcast().equals(podcastFlag)) {
                    podcastMusicList.add(music);
                }
            } else {
                music.delete();
            }
        }

        return podcastMusicList;
    }

    @Override
    protected MusicListAdapter createAdapter() {
        // The adapter receives this fragment as well as the shown list.
        return new DeleteMyMusicAdapter(getActivity(), items = pendingResult.first.getResult(), getFragmentManager(), this);
    }

    @Override
    protected Pair<SearchModel, Integer> fetchResult() {
        myMusics = AlbumMusicModel.getAllFromDB();
        // podcastFlag() returns "0" here, which selects entries flagged "0". An override can
        // select another flag.
        myMusics = filterByPodcast(myMusics, podcastFlag());

        // Wraps the filtered list as a "music" result whose two remaining arguments are empty
        // strings.
        return wrapMusicResult(myMusics, "music", "", "");
    }
    protected String podcastFlag() {
        return "0";
    }
}
