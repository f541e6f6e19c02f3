/*
 * Shows the folders returned by getSystemFolderList for the inherited id, in a grid whose column
 * count comes from resources. Results are tagged "admin_play_list_item" with the playlist as their
 * source, and more pages may be loaded. The search field is hidden and the two side spaces are
 * shown.
 */
package app.playlist.ui;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import app.home.ui.SearchFragment;
import app.musiclist.adapter.AddToPlaylistAdapter;
import app.musiclist.adapter.MusicListAdapter;

import com.brimeria.R;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.FromModel;
import com.brimeria.model.SearchModel;

public class PlaylistFragment extends SearchFragment {

    public PlaylistFragment() {
        // Required empty public constructor
    }

    @Override
    protected MusicListAdapter createAdapter() {
        // The adapter is given the result of the last fetch, and the same list reference is stored
        // in items.
        return new AddToPlaylistAdapter(getActivity(), items = pendingResult.first.getResult(), getFragmentManager());
    }

    @Override
    protected boolean canLoadMore() {
        // Returns true, so SearchFragment may request further pages.
        return true;
    }

    @Override
    protected Pair<SearchModel, Integer> fetchResult() {
        return wrapMusicListResult(
                ServiceLocator
                        .getInstance()
                        .getMusicApi()
                        .getSystemFolderList(id),
                "admin_play_list_item", FromModel.PLAYLIST, id);
    }

    @Override
    protected void setupRecyclerView() {
        resultList.setAdapter(adapter);
        resultList.setHasFixedSize(false);

        // The grid uses R.integer.columns as its column count, so each resource configuration can
        // set its own number of columns.
        layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.columns));
        resultList.setLayoutManager(layoutManager);

        resultList.setNestedScrollingEnabled(false);
        resultList.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // GONE removes the search field from the layout, and the two side spaces are shown
        // instead.
        searchInput.setVisibility(View.GONE);
        spaceLeft.setVisibility(View.VISIBLE);
        spaceRight.setVisibility(View.VISIBLE);
        return rootView;

    }
}
