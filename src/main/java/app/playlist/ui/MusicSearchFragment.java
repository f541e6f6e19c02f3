/*
 * Shows the user's music history page by page. fetchResult loads page 0 and fetchPage loads any
 * later page through the same history request. Both wrap the response as a "music" result with
 * empty source and id, and show opens the screen through the navigator.
 */
package app.playlist.ui;

import android.os.Bundle;
import android.util.Pair;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brimeria.core.ServiceLocator;
import com.brimeria.model.SearchModel;

public class MusicSearchFragment extends app.home.ui.SearchFragment {

    @Override
    protected Pair<SearchModel, Integer> fetchPage(int page) {
        return wrapMusicListResult(
                ServiceLocator
                        .getInstance()
                        .getMusicApi()
                        .getMusicHistory(page),
                "music", "", "");
    }

    /**
     * Opens a new history screen with an empty arguments bundle under the tag "search".
     */
    public static void show(FragmentManager fragmentManager) {
        Fragment fragment = new MusicSearchFragment();
        fragment.setArguments(new Bundle());

        ServiceLocator
                .getInstance()
                .getNavigator()
                .showFragment(fragment, "search", fragmentManager);
    }

    @Override
    protected boolean canLoadMore() {
        // Returns true, so SearchFragment may call fetchPage for further pages.
        return true;
    }

    @Override
    protected Pair<SearchModel, Integer> fetchResult() {
        // The first load asks for page 0, which matches fetchPage(0).
        return wrapMusicListResult(
                ServiceLocator
                        .getInstance()
                        .getMusicApi()
                        .getMusicHistory(0),
                "music", "", "");
    }
}
