/*
 * Shows the tracks of the playlist whose id comes from SearchFragment, numbered by
 * NumberedAdapter, in a single page. fetchResult runs two requests in turn with the same id, one
 * for the tracks and one for the playlist image, but only the track result is returned. The
 * onDataLoaded, setupRecyclerView and onCreateView overrides only delegate to SearchFragment.
 */
package app.playlist.ui;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.home.ui.SearchFragment;
import app.musiclist.adapter.MusicListAdapter;
import app.musiclist.adapter.NumberedAdapter;

import com.brimeria.core.ServiceLocator;
import com.brimeria.model.FromModel;
import com.brimeria.model.MusicList;
import com.brimeria.model.SearchModel;
import com.brimeria.model.StringResultModel;

public class MusicFragment extends SearchFragment {
    private ImageView pageImage;

    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
    }

    public MusicFragment() {
        // Required empty public constructor
    }

    @Override
    protected MusicListAdapter createAdapter() {
        // The adapter is given the result of the last fetch, and the same list reference is stored
        // in items.
        return new NumberedAdapter(getActivity(), items = pendingResult.first.getResult(), getFragmentManager());
    }

    @Override
    protected boolean canLoadMore() {
        return false;
    }

    @Override
    protected Pair<SearchModel, Integer> fetchResult() {
        // Runs on the loading path that SearchFragment uses; both calls to the API complete before
        // the method returns.
        Pair<MusicList, Integer> result =
                ServiceLocator
                        .getInstance()
                        .getMusicApi()
                        .getPlaylistMusics(id);
        // The playlist detail is requested with the same id. imageResult.first is only read when
        // the status is 200.
        Pair<StringResultModel,Integer> imageResult=ServiceLocator
                .getInstance()
                .getMusicApi()
                .getPlaylistImage(id);
        if (imageResult.second==200){
            // the outcome of this check is not used
            imageResult.first.getError().equals("0");
        }

            // Results are tagged "music" with the playlist as their source and id as its key.
            return wrapMusicListResult(result, "music", FromModel.PLAYLIST,id);


    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);

    }
}
