/*
 * Builds the My Music list from local stores and one API call. The sources are items from the
 * ItemResultModel store, downloaded AlbumMusicModel entries split into two selections, and the
 * folder list from the music API. LoadMyMusicTask wraps each source as a SearchModel reply on a
 * worker thread. Then, on the main thread, it rebuilds results in a fixed order, skips empty
 * sources and redraws the recycler. Loads start on every onResume and on each network reconnect.
 * getEvratoResults, setupRecycler and shouldShowAds are overridden, so the inherited code shows
 * this list without ads.
 */
package app.home.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.evrato.EvratoSectionAdapter;
import app.playlist.ui.DownloadedMusicFragment;

import com.brimeria.R;
import com.brimeria.activity.CoreActivity;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.AlbumMusicModel;
import com.brimeria.model.FromModel;
import com.brimeria.model.ItemResultModel;
import com.brimeria.model.MusicList;
import com.brimeria.model.SearchModel;
import com.brimeria.model.EvratoModel;
import com.brimeria.net.NetworkChangeReceiver;
import com.brimeria.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyMusicFragment extends HomeFragment implements NetworkChangeReceiver.NetworkStateListener{
    /**
     * Section list owned by this fragment. It is cleared and refilled at the end of every load.
     */
    ArrayList<EvratoModel.EvratoResult> results = new ArrayList<>();

    public static EvratoModel.EvratoResult createMyMusicEvrato(Pair<SearchModel, Integer> searchResult, String title, String action, int type, String from, String fromId)
    {
        return createMyMusicEvratoWithItems(searchResult, title, action, type, null, from, fromId);
    }

    /**
     * Returns null unless the status is 200 and the error equals "0". The error must be non-null,
     * because equals is called on it directly.
     */
    public static EvratoModel.EvratoResult createMyMusicEvratoWithItems(Pair<SearchModel, Integer> searchResult, String title, String action, int type, String actionItem, String from, String fromId)
    {
        if(searchResult.second == 200)
        {
            if(searchResult.first.getError().equals("0")) {
                EvratoModel.EvratoResult result = new EvratoModel.EvratoResult();
                result.setId("-1");
                result.setAction(action);
                result.setType(type);
                result.setTitle(title);
                result.setFrom(from);
                result.setFromId(fromId);

                // createMyMusicEvrato passes a null actionItem, so each item keeps its own stored
                // action.
                result.setItems(convertMyMusicItems(searchResult.first.getResult(), actionItem, from, fromId));

                return result;
            }
        }

        return null;
    }

    public static List<EvratoModel.EvratoResultItem> convertMyMusicItems(List<ItemResultModel> items, String actionItem, String from, String fromId)
    {
        return convertMyMusicItemsWithType(items, actionItem, 0, from, fromId);
    }

    /**
     * Copies id, my-music index, title, singer, image and the from tags for each item, in input
     * order. The action is actionItem when it is non-null, otherwise the item's own action. An
     * empty input yields an empty list.
     */
    public static List<EvratoModel.EvratoResultItem> convertMyMusicItemsWithType(List<ItemResultModel> items, String actionItem, int defaultImage, String from, String fromId)
    {
        List<EvratoModel.EvratoResultItem> result = new ArrayList<EvratoModel.EvratoResultItem>(items.size());

        for (ItemResultModel item: items)
        {

            EvratoModel.EvratoResultItem resultItem = new EvratoModel.EvratoResultItem();
            resultItem.setId(item.getItemId());
            resultItem.setFromMyMusicIndex(item.getFromMyMusicIndex());

            if(actionItem != null)
                resultItem.setAction(actionItem);
            else
                resultItem.setAction(item.getAction());

            resultItem.setTitle(item.getTitle());
            resultItem.setSinger(item.getSinger());
            resultItem.setImage(item.getImage());
            resultItem.setFrom(from);
            resultItem.setFromId(fromId);

            result.add(resultItem);
        }

        return result;
    }

    @Override
    protected boolean shouldShowAds() {
        return false;
    }

    @Override
    protected ArrayList<EvratoModel.EvratoResult> getEvratoResults() {
        return results;
    }

    @Override
    public void setupRecycler() {
        // Same as the BrowseFragment version: no retyping, no ads, and a new adapter on results
        // for each call.
        recyclerView = rootView.findViewById(R.id.fragment_home_main_RecyclerView);

        EvratoSectionAdapter adapter = new EvratoSectionAdapter((CoreActivity) getActivity(), results, getFragmentManager(), shouldShowAds());
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL,
                false);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Non-static inner class, so it can fill the fragment's results and check isAdded.
     */
    class LoadMyMusicTask extends AsyncTask<Void, Void, Void>
    {
        private Pair<SearchModel, Integer> recentMusics;
        private Pair<SearchModel, Integer> podcasts;
        private Pair<SearchModel, Integer> musics;
        private Pair<SearchModel, Integer> playlist;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            MusicList musicResult = new MusicList();

            List<ItemResultModel> itemResultModels = ItemResultModel.getAllFromDB();
            if(itemResultModels != null) {
                // Reverses the order returned by getAllFromDB before display.
                Collections.reverse(itemResultModels);

                musicResult.setResult(itemResultModels);
                musicResult.setError("0");

                // The local list is presented as a successful reply, with status 200 and error
                // "0", before SearchFragment.wrapMusicListResult converts it. recentMusics stays
                // null when the store returns null.
                recentMusics = SearchFragment.wrapMusicListResult(new Pair<MusicList, Integer>(musicResult, 200), "music", "", "");
            }

            // Each selection rereads getAllFromDB. The "1" selection feeds the podcasts section
            // and the "0" selection feeds the music section, each reversed when non-null.
            List<AlbumMusicModel> podcastItems = DownloadedMusicFragment.filterByPodcast(AlbumMusicModel.getAllFromDB(), "1");
            if(podcastItems != null)
            {
                Collections.reverse(podcastItems);
            }
            podcasts = SearchFragment.wrapMusicResult(podcastItems, "music", "", "");

            List<AlbumMusicModel> musicItems = DownloadedMusicFragment.filterByPodcast(AlbumMusicModel.getAllFromDB(), "0");
            if(musicItems != null)
            {
                Collections.reverse(musicItems);
            }
            musics = SearchFragment.wrapMusicResult(musicItems, "music", "", "");

            // The only network request in this task. Its items get the action
            // "user_play_list_item".
            playlist = SearchFragment.wrapMusicListResult(ServiceLocator.getInstance().getMusicApi().getFolderList(), "user_play_list_item", FromModel.PLAYLIST, "");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);

            // Results arriving after the fragment detaches are dropped, since getString needs a
            // context.
            if(isAdded()) {
                results.clear();

                // Sections appear in this order, and only for non-empty sources: my musics, my
                // podcasts, my playlists, recent items.
                if (musics.first.getResult() != null && !musics.first.getResult().isEmpty())
                    results.add(createMyMusicEvrato(musics, getString(R.string.my_musics), "music_page", 2, "", ""));

                if (podcasts.first.getResult() != null && !podcasts.first.getResult().isEmpty())
                    results.add(createMyMusicEvrato(podcasts, getString(R.string.my_podcasts), "music_page", 2, "", ""));

                if (playlist.first.getResult() != null && !playlist.first.getResult().isEmpty())
                    results.add(createMyMusicEvrato(playlist, getString(R.string.my_play_lists), "user_play_list_item", 2, FromModel.PLAYLIST, ""));

                // recentMusics needs its own null check, because it is assigned only when the
                // local store returned a list.
                if (recentMusics != null && recentMusics.first.getResult() != null && !recentMusics.first.getResult().isEmpty())
                    results.add(createMyMusicEvrato(recentMusics, getString(R.string.recent_my_musics), "recently_page", 2, "", ""));

                setupRecycler();
            }
        }
    }

    /**
     * Each call starts an independent task.
     */
    public void loadMyMusicData() {
        Utils.runOnExecutor(new LoadMyMusicTask());

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        NetworkChangeReceiver.removeObserver(getContext(), this);
    }



    @Override
    public void onNetworkStateChange(boolean isConnected) {
        if(isConnected)
            loadMyMusicData();
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitle(getString(R.string.my_music));

        // Reloading on every resume makes the list reflect the local stores whenever the tab is
        // shown.
        loadMyMusicData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Removed again in onDestroyView.
        NetworkChangeReceiver.addObserver(getContext(), this);
    }
}
