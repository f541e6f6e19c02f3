/*
 * Builds the Browse list from five music-API requests run on a background executor, turning each
 * reply into one section for the section adapter. loadBrowseData starts LoadBrowseTask. Its
 * doInBackground keeps the raw replies in task fields, and its onPostExecute, on the main thread,
 * clears results, appends one section per reply that has a body, and rebuilds the recycler. The
 * public static create and convert helpers map replies into section and item objects.
 * getEvratoResults and setupRecycler are overridden, so inherited HomeFragment code works on this
 * list instead of the session cache. A load starts when the view is created and again each time
 * the network reports a connection.
 */
package app.home.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.evrato.EvratoSectionAdapter;

import com.brimeria.R;
import com.brimeria.activity.CoreActivity;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.FromModel;
import com.brimeria.model.ItemResultModel;
import com.brimeria.model.MusicList;
import com.brimeria.model.SearchModel;
import com.brimeria.model.EvratoModel;
import com.brimeria.net.NetworkChangeReceiver;
import com.brimeria.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Browse tab. It reuses the HomeFragment layout and title bar but fills its own list from five
 * data-store queries instead of the shared evrato held by the player session.
 */
public class BrowseFragment extends HomeFragment implements NetworkChangeReceiver.NetworkStateListener{

    /**
     * Section list owned by this fragment. It is what getEvratoResults returns and what each new
     * adapter receives, and it is cleared and refilled at the end of every load.
     */
    ArrayList<EvratoModel.EvratoResult> results = new ArrayList<>();

    public static EvratoModel.EvratoResult createSearchEvrato(Pair<SearchModel, Integer> searchResult, String title, String action, int type, String from, String fromId)
    {
        return createSearchEvratoWithItems(searchResult, title, action, type, null, from, fromId);
    }

    /**
     * Returns null unless the status is 200, the body is present and its error code equals "0";
     * for example, status 200 with error "1" gives null. The section gets the fixed id "-1".
     * actionItem only matters for items when action is null.
     */
    public static EvratoModel.EvratoResult createSearchEvratoWithItems(Pair<SearchModel, Integer> searchResult, String title, String action, int type, String actionItem, String from, String fromId)
    {
        // The Integer status is unboxed for the comparison with 200.
        if(searchResult.second == 200 && searchResult.first != null && searchResult.first.getError() != null && searchResult.first.getError().equals("0"))
        {
            EvratoModel.EvratoResult result = new EvratoModel.EvratoResult();
            result.setId("-1");
            result.setAction(action);
            result.setType(type);
            result.setTitle(title);
            result.setFrom(from);
            result.setFromId(fromId);

            // Every call from LoadBrowseTask passes a non-null action, so each item takes the
            // section's action rather than actionItem.
            result.setItems(convertItems(searchResult.first.getResult(), actionItem, action, from, fromId));

            return result;
        }

        return null;
    }


    /**
     * The body is dereferenced without a null check, so callers pass a reply whose first element
     * is set, as LoadBrowseTask does. The section type is fixed at 2, and the action argument is
     * applied only to the section.
     */
    public static EvratoModel.EvratoResult createMusicListEvrato(Pair<MusicList, Integer> searchResult, String title, String action, String from, String fromId)
    {
        if(searchResult.second == 200 && searchResult.first.getError() != null && searchResult.first.getError().equals("0"))
        {
            EvratoModel.EvratoResult result = new EvratoModel.EvratoResult();
            result.setId("-1");
            result.setAction(action);
            result.setType(2);
            result.setTitle(title);
            result.setFrom(from);
            result.setFromId(fromId);

            // The item action passed in is null, so convertItemsWithType gives every genre item
            // the action "genre".
            result.setItems(convertItemsWithType(searchResult.first.getResult(), "genre" , R.drawable.ic_playlist, null, from, fromId));

            return result;
        }

        return null;
    }

    public static List<EvratoModel.EvratoResultItem> convertItems(List<ItemResultModel> items, String actionItem, String action, String from, String fromId)
    {
        return convertItemsWithType(items, actionItem, 0, action, from, fromId);
    }

    /**
     * Copies id, title, singer, image and the from tags for each input item, in input order. Each
     * item's action is the action argument when it is non-null, otherwise actionItem. For example,
     * action "album" gives every item "album", while action null with actionItem "genre" gives
     * "genre". An empty input yields an empty list.
     */
    public static List<EvratoModel.EvratoResultItem> convertItemsWithType(List<ItemResultModel> items, String actionItem, int defaultImage, String action, String from, String fromId)
    {
        // Presized to the input, since exactly one output item is made per input item.
        List<EvratoModel.EvratoResultItem> result = new ArrayList<EvratoModel.EvratoResultItem>(items.size());

        for (ItemResultModel item: items)
        {
            EvratoModel.EvratoResultItem resultItem = new EvratoModel.EvratoResultItem();
            resultItem.setId(item.getItemId());

            if(action != null)
            resultItem.setAction(action);
            else
                resultItem.setAction(actionItem);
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

    /**
     * Returning the fragment's own list makes the inherited code read the browse sections instead
     * of the session evrato.
     */
    @Override
    protected ArrayList<EvratoModel.EvratoResult> getEvratoResults() {
        return results;
    }

    /**
     * Replaces the base version, with no positional retyping and no ad request, and builds a new
     * adapter on the current list each call. rootView must already be inflated. The base
     * onCreateView also calls this while results is still empty, so the list first shows no
     * sections.
     */
    @Override
    public void setupRecycler() {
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
     * Non-static inner class, so it can write the fragment's results and check isAdded.
     */
    class LoadBrowseTask extends AsyncTask<Void, Void, Void>
    {
        private Pair<SearchModel, Integer> adminCategory;
        private Pair<SearchModel, Integer> recentMusics;
        private Pair<SearchModel, Integer> podcasts;
        private Pair<SearchModel, Integer> albums;
        private Pair<MusicList, Integer> genres;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The five requests run one after another on the worker thread. Each search uses empty
         * query strings with a type name and page 0.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            adminCategory = ServiceLocator.getInstance().getMusicApi().getPlaylistCategories();
            recentMusics = ServiceLocator.getInstance().getMusicApi().search("", "", "music", 0);
            podcasts = ServiceLocator.getInstance().getMusicApi().search("", "", "podcast", 0);
            albums = ServiceLocator.getInstance().getMusicApi().search("", "", "album", 0);
            genres = ServiceLocator.getInstance().getMusicApi().fetchGenres(0);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // getString and the view need an attached fragment, so results that arrive after
            // detaching are dropped.
            if(isAdded()) {
                // Clearing first stops sections from being duplicated when a reconnect starts
                // another load.
                results.clear();

                // The order of the adds sets the on-screen order: playlists, podcasts, albums,
                // recent musics, then genres.
                if (adminCategory != null && adminCategory.first != null)
                results.add(createSearchEvrato(adminCategory, getString(R.string.play_list), "admin_category_item", 2, FromModel.PLAYLIST, ""));

                if(podcasts != null && podcasts.first != null)
                results.add(createSearchEvrato(podcasts ,getString(R.string.podcast), "music", 2, "podcast", ""));

                if(albums != null && albums.first != null)
                results.add(createSearchEvrato(albums ,getString(R.string.new_albums), "album", 2, FromModel.ALBUM, ""));

                if(recentMusics != null && recentMusics.first != null)
                results.add(createSearchEvrato(recentMusics ,getString(R.string.recent_musics), "music", 2, "music", ""));

                if(genres != null && genres.first != null)
                results.add(createMusicListEvrato(genres ,getString(R.string.genres), "genre_page", "", ""));

                // The adapter is rebuilt instead of notified, so it always wraps the refilled
                // list.
                setupRecycler();
            }
        }
    }

    public void loadBrowseData() {
        Utils.runOnExecutor(new LoadBrowseTask());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the listener registered in onViewCreated, so a reconnect no longer reloads a
        // destroyed view.
        NetworkChangeReceiver.removeObserver(getContext(), this);
    }



    /**
     * Overrides the base handler, so a reconnect reloads the five browse sections instead of
     * starting LoadHomeDataTask.
     */
    @Override
    public void onNetworkStateChange(boolean isConnected) {
        if(isConnected)
            loadBrowseData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // super.onResume first sets the home title, and this line replaces it.
        setTitle(getString(R.string.browse));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The load starts only once the view exists, so setupRecycler in onPostExecute finds
        // rootView.
        loadBrowseData();

        NetworkChangeReceiver.addObserver(getContext(), this);
    }
}
