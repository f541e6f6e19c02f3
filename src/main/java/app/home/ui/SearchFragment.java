/*
 * Fragment that shows a list of items fetched by type (music, podcast, search, or a genre list),
 * and for the search type lets the user type a query whose results replace the list and load more
 * pages as the user scrolls. reloadData, which onNetworkStateChange calls on reconnect, starts
 * InitialLoadTask; it fetches the first page through fetchResult, builds the adapter and, on
 * success, attaches scroll paging (LoadMoreTask), a history-saving click listener and a text
 * watcher that calls refreshSearch. refreshSearch cancels any running SearchTask and, for queries
 * of three or more characters, clears loadedItems and starts a new one that appends its page to
 * loadedItems. All three tasks write the shared pendingResult field in the background and read it
 * back on the main thread, while the loading flag stops scrolling from starting a second page
 * request before the first succeeds. Static helpers turn album or list API results into the
 * SearchModel and status-code pair these tasks check.
 */
package app.home.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.musiclist.adapter.MusicListAdapter;

import com.brimeria.R;
import com.brimeria.activity.CoreActivity;
import com.brimeria.activity.HomeActivity;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.AlbumMusicModel;
import com.brimeria.model.ItemResultModel;
import com.brimeria.model.MusicList;
import com.brimeria.model.SearchModel;
import com.brimeria.model.StringListItem;
import com.brimeria.net.NetworkChangeReceiver;
import com.brimeria.util.CustomDialogs;
import com.brimeria.util.EndlessRecyclerViewScrollListener;
import com.brimeria.util.ErrorDialogHelper;
import com.brimeria.util.SearchHistoryHelper;
import com.brimeria.util.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Registers as a network observer for as long as its view exists, so a regained connection can
 * retry the first load.
 */
public class SearchFragment extends Fragment implements NetworkChangeReceiver.NetworkStateListener {

    public AppCompatEditText searchInput;
    public ImageView backButton;
    /**
     * Search results for the current query; cleared for each new query and used as the next page
     * offset by SearchTask.
     */
    List<ItemResultModel> loadedItems = new ArrayList<>();
    protected String id = "";
    String type = "";
    String title = "";
    protected View spaceLeft;
    protected View spaceRight;
    protected View rootView;
    protected LinearLayoutManager layoutManager;
    protected MusicListAdapter adapter;
    protected RecyclerView resultList;
    /**
     * The first-load list taken from pendingResult in createAdapter; LoadMoreTask appends later
     * pages to it.
     */
    protected List<ItemResultModel> items;
    /**
     * Shared result slot: each task writes it in doInBackground and reads it in onPostExecute, so
     * the last request to finish decides what is read.
     */
    protected Pair<SearchModel, Integer> pendingResult;
    /**
     * Looked up only for the search type and stays null otherwise.
     */
    private RecyclerView searchHistory;
    /**
     * Looked up only for the search type; used when the host is not a CoreActivity.
     */
    private ProgressBar topProgressBar;
    private TextView txtTitle;
    private TextView txtEmptyList;
    /**
     * Scroll paging gate: set false when a page request starts and back to true only after a
     * successful page, so repeated scroll callbacks start one request at a time.
     */
    private boolean loading = true;
    /**
     * Last query of three or more characters that was sent; saved to history when a result is
     * clicked.
     */
    private String lastSearched = "";
    private SearchTask searchAsync;

    /**
     * Shows search history for short input or starts a fresh search for longer input, then
     * replaces the scroll listener so scrolling pages the current query.
     */
    private void refreshSearch() {
        // items is set only by createAdapter, so nothing happens until the first load has built
        // the adapter.
        if (items == null)
            return;
        // From here on the adapter shows search results rather than the first-load list.
        adapter.setItems(loadedItems);

        if (searchInput.getText().length() == 0) {
            adapter.reset();
            txtEmptyList.setVisibility(View.GONE);

        } else {
            //just to hide nothing result

            adapter.filter("null_value_nothing _to_show");
        }
        // AsyncTask runs onCancelled instead of onPostExecute for a cancelled task, so an older
        // query's page is not appended to the new results.
        if (searchAsync != null && !searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }

        // Example: "ab" keeps the history visible, while "abc" hides it and searches from offset
        // 0.
        if (searchInput.getText().toString().length() >= 3) {
            searchHistory.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            loadedItems.clear();//for new query result
            adapter.notifyDataSetChanged();

            searchAsync = new SearchTask(searchInput.getText().toString());
            searchAsync.execute();

            // Recorded only when a search is actually sent, so shorter input never reaches the
            // history.
            lastSearched = searchInput.getText().toString();

        } else {
            // For other types searchHistory is null and the result list keeps its visibility.
            if (searchHistory != null) {
                searchHistory.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
            }
        }

        // The new query's listener replaces the last one.
        resultList.clearOnScrollListeners();
        resultList.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Reuses the current text, and SearchTask takes loadedItems.size() as the offset,
                // so after 20 results the next request starts at 20.
                if (loading) {
                    loading = false;
                    searchAsync = new SearchTask(searchInput.getText().toString());
                    searchAsync.execute();
                }
            }
        });
    }

    /**
     * Each factory differs only in the "type" argument, which onCreateView reads and which selects
     * the layout and API request.
     */
    public static SearchFragment newMusicInstance() {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("type", "music");
        fragment.setArguments(args);
        return fragment;
    }

    public static SearchFragment newPodcastInstance() {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("type", "podcast");
        fragment.setArguments(args);
        return fragment;
    }

    public static SearchFragment newSearchInstance() {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("type", "search");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills the history list through SearchHistoryHelper; picking a word puts it in the input,
     * which runs refreshSearch once the text watcher has been attached.
     */
    private void loadSearchHistory() {
        SearchHistoryHelper.loadHistory(searchHistory, new StringListItem.StringItemSelcetListener() {
            @Override
            public void onItemSelect(String word) {
                searchInput.setText(word);
            }
        });

    }

    /**
     * Hands a new InitialLoadTask to Utils.runOnExecutor, so the first page is fetched again and
     * the adapter rebuilt.
     */
    public void reloadData() {
        Utils.runOnExecutor(new InitialLoadTask());
    }

    /**
     * Uses the activity-wide progress bar when hosted by a CoreActivity, otherwise the fragment's
     * own bar.
     */
    protected void showProgress() {
        if (getActivity() instanceof CoreActivity) {
            ((CoreActivity) getActivity()).getProgressBar().setVisibility(View.VISIBLE);
        } else {
            topProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Arguments are read on every view creation, so id, type and title follow the Bundle
            // even when the cached view is reused.
            if (getArguments() != null) {
                type = getArguments().getString("type", "");

                id = getArguments().getString("id", "");
                if (getArguments().containsKey("title")) {
                    title = getArguments().getString("title");
                }


            }
        } catch (Exception e) {
            // A failure here is logged and the fields keep their empty defaults.
            e.printStackTrace();
        }
        // The view tree is built and wired only once and reused when the view is created again, so
        // listeners are not added twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search, container, false);
            resultList = rootView.findViewById(R.id.fragment_search_list_recyclerView);
            searchInput = rootView.findViewById(R.id.fragment_search_EditText);
            backButton = rootView.findViewById(R.id.img_back);
            txtTitle = rootView.findViewById(R.id.txt_title);
            txtEmptyList = rootView.findViewById(R.id.txt_empty_list);
            spaceLeft = rootView.findViewById(R.id.space_left);
            spaceRight = rootView.findViewById(R.id.space_right);
            spaceLeft.setVisibility(View.GONE);
            spaceRight.setVisibility(View.GONE);

            // Enter on key down searches and hides the keyboard and consumes the event; other keys
            // pass through.
            searchInput.setOnKeyListener((v, keyCode, event) -> {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    refreshSearch();
                    Utils.closeSoftKey(getActivity());
                    return true;
                }
                return false;
            });

            // For search the list stays hidden until a query is entered, and the layout manager is
            // set up early.
            if (type != null && type.equals("search")) {
                resultList.setVisibility(View.GONE);
                layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

                resultList.setLayoutManager(layoutManager);
                resultList.setItemAnimator(new DefaultItemAnimator());
                topProgressBar = rootView.findViewById(R.id.top_progressBar);
                topProgressBar.setIndeterminate(true);

            } else {
                resultList.setVisibility(View.VISIBLE);

            }

            // Search uses HomeActivity.restorePosition to go back, so this type expects a
            // HomeActivity host.
            if (type != null && type.equals("search")) {
                backButton.setVisibility(View.VISIBLE);
                searchInput.setVisibility(View.VISIBLE);
                searchHistory = rootView.findViewById(R.id.search_history_list);
                loadSearchHistory();

                backButton.setOnClickListener(v -> {
                    ((HomeActivity) getActivity()).restorePosition();

                });

            } else {
                // INVISIBLE rather than GONE keeps the input's space in the layout while the title
                // is shown.
                searchInput.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(v -> {
                    getActivity().onBackPressed();

                });
                txtTitle.setText(title);
            }
        }

        // Registered on each view creation and removed in onDestroyView, so each registration has
        // a matching removal.
        NetworkChangeReceiver.addObserver(getContext(), this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NetworkChangeReceiver.removeObserver(getContext(), this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onNetworkStateChange(boolean isConnected) {
        // A regained connection triggers a full reload. Losing the connection is ignored. The search
        // page reloads only until its first load has set it up, as a reload would add its watcher
        // again and put the initial list in place of the search results.
        if (isConnected && (adapter == null || !type.equals("search"))) {
            reloadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the page empties the query, which brings back the history for the search type.
        if (!isVisibleToUser) {
            clearSearch();
        }
    }

    /**
     * Stores the first page in items, the list LoadMoreTask later appends to, and builds the
     * adapter from it.
     */
    protected MusicListAdapter createAdapter() {
        items = pendingResult.first.getResult();
        return new MusicListAdapter(getActivity(), items, getFragmentManager());
    }

    protected Pair<SearchModel, Integer> fetchResult() {
        // Genre lists come from fetchGenres at offset 0 and are tagged with action "genre"; every
        // other type runs a search by id from offset 0.
        if (type.equalsIgnoreCase("genreList"))
            pendingResult = wrapMusicListResult(ServiceLocator.getInstance().getMusicApi().fetchGenres(0), "genre", "", "");
        else
            pendingResult = ServiceLocator.getInstance().getMusicApi().search(id, "", type, 0);
        return pendingResult;
    }

    protected void hideProgress() {
        if (getActivity() instanceof CoreActivity) {
            ((CoreActivity) getActivity()).getProgressBar().setVisibility(View.GONE);
        } else {
            topProgressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Empty hook run after a successful first load, even when setting up the list threw.
     */
    protected void onDataLoaded() {

    }

    /**
     * Creates a new layout manager, which the scroll listeners added after this call then use.
     */
    protected void setupRecyclerView() {
        resultList.setAdapter(adapter);
        resultList.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        resultList.setLayoutManager(layoutManager);
        resultList.setNestedScrollingEnabled(false);
        resultList.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Changes each item in place and returns the same list; src must not be null.
     */
    static protected List<ItemResultModel> setItemMeta(List<ItemResultModel> src,
                                                       String action, String from, String fromId) {
        for (ItemResultModel item : src) {
            item.setAction(action);
            item.setFrom(from);
            item.setFromId(fromId);
        }
        return src;
    }

    /**
     * Overridable hook; here it is always true, so only the type decides whether scroll paging is
     * attached.
     */
    protected boolean canLoadMore() {
        return true;
    }

    protected Pair<SearchModel, Integer> fetchPage(int offset) {
        // The offset is items.size(), so with 25 items shown the next request starts at 25.
        pendingResult = ServiceLocator.getInstance().getMusicApi().search(id, "", type, items.size());
        return pendingResult;
    }

    /**
     * Setting empty text also runs refreshSearch through the watcher once it is attached; the
     * direct call still runs when no watcher exists, where refreshSearch returns early if items is
     * null.
     */
    public void clearSearch() {
        if (searchInput != null && type != null && type.equals("search")) {
            searchInput.setText("");
            refreshSearch();
        }
    }

    /**
     * Opens a new podcast-type instance under the tag "PodcastPage".
     */
    public static void showPodcast(FragmentManager fm) {
        ServiceLocator.getInstance().getNavigator().showFragment(SearchFragment.newPodcastInstance(), "PodcastPage", fm);
    }

    /**
     * Builds a new ItemResultModel for each album entry, copying its fields and adding the action
     * and source tags; an empty input gives an empty list.
     */
    static protected List<ItemResultModel> toItemModels(List<AlbumMusicModel> models, String action,
                                                        String from, String fromId) {
        List<ItemResultModel> list = new LinkedList<>();
        for (AlbumMusicModel item : models) {
            ItemResultModel model = new ItemResultModel();
            model.setItemId(item.getMusicID());
            model.setTitle(item.getTitle());
            model.setSinger(item.getSingerTitle());
            model.setImage(item.getImage());
            model.setFromMyMusicIndex(item.getFromMyMusicIndex());
            model.setAction(action);
            model.setFrom(from);
            model.setFromId(fromId);
            list.add(model);
        }
        return list;
    }

    /**
     * Opens a music-type instance under the tag "search".
     */
    public static void showSearch(FragmentManager fm) {
        SearchFragment fragment = SearchFragment.newMusicInstance();

        ServiceLocator.getInstance().getNavigator().showFragment(fragment, "search", fm);
    }

    public static Pair<SearchModel, Integer> wrapMusicResult(List<AlbumMusicModel> src,
                                                             String action,
                                                             String from, String fromId) {
        // The status is always 200; the tasks treat error "0" as success.
        Pair<SearchModel, Integer> dst = new Pair<>(new SearchModel(), 200);
        // When src is null the SearchModel is left as constructed, with neither result nor error
        // set here.
        if (src != null) {
            dst.first.setResult(toItemModels(src, action, from, fromId));
            dst.first.setError("0");
        }
        return dst;
    }

    static protected Pair<SearchModel, Integer> wrapMusicListResult(Pair<MusicList, Integer> list,
                                                                    String action, String from, String fromId) {
        // Keeps the HTTP status from the list call and copies its error code, so failures reach
        // the caller's checks unchanged.
        Pair<SearchModel, Integer> dst = new Pair<>(new SearchModel(), list.second);
        if (list.first != null) {
            dst.first.setResult(setItemMeta(list.first.getResult(), action, from, fromId));
            dst.first.setError(list.first.getError());
        }
        return dst;

    }

    class InitialLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a background thread; the fetch methods also write pendingResult themselves.
            pendingResult = fetchResult();
            return null;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Hidden before the isAdded check; a detached fragment returns early and leaves the
            // progress indicator as it was.
            txtEmptyList.setVisibility(View.GONE);

            if (!isAdded())
                return;
            // Success needs status 200, a body and error code "0".
            if (pendingResult.second == 200 && pendingResult.first != null
                    && pendingResult.first.getError().equals("0")) {
                try {
                    adapter = createAdapter();
                    adapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
                            // Any item click saves the last sent query, if there is one, and
                            // refreshes the history list.
                            if (!lastSearched.equals("")) {
                                SearchHistoryHelper.saveHistory(lastSearched);
                                loadSearchHistory();

                            }
                        }
                    });
                    // Must run before the scroll listener below is created, since that listener
                    // takes the new layoutManager.
                    setupRecyclerView();
                    // Genre lists are fetched in one request, so endless scrolling is not attached
                    // for them. The search page shows only search results, which refreshSearch pages.
                    if (canLoadMore() && !type.equalsIgnoreCase("genreList") && !type.equals("search")) {
                        resultList.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
                            @Override
                            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                                if (loading) {
                                    loading = false;
                                    new LoadMoreTask().execute();
                                }
                            }
                        });
                    }

                    searchInput.requestFocus();
                    // Each later edit runs refreshSearch, which swaps the adapter over to search
                    // results.
                    searchInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence text, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence text, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            refreshSearch();

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even if the setup above threw, because the catch only logs.
                onDataLoaded();
            } else {
                // A 200 status with no body means no data, so only the empty message is shown
                // rather than an error dialog.
                if (pendingResult.second == 200 && pendingResult.first == null) {
                    txtEmptyList.setVisibility(View.VISIBLE);
                } else {
                    View.OnClickListener callBack = v -> {
                        CustomDialogs.dialog.dismiss();
                        // Retry dismisses the dialog and runs a new first-load task.
                        new InitialLoadTask().execute();
                    };
                    View.OnClickListener cancelCallback = v -> {
                        hideProgress();
                        resultList.setVisibility(View.VISIBLE);
                        CustomDialogs.dialog.dismiss();
                        // Cancel hides the progress, dismisses the dialog and pops the back stack,
                        // leaving the page.
                        getFragmentManager().popBackStack();


                    };
                    ErrorDialogHelper.showNetworkDialog(getContext(), callBack, cancelCallback);

                }

            }

            // Reached on every path that passed the isAdded check.
            hideProgress();
        }
    }

    class LoadMoreTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Paging for the first-load list; offset is the number of items already loaded.
            pendingResult = fetchPage(items.size());
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isAdded())
                return;
            // After a failed page loading stays false, so the scroll listener starts no further
            // request.
            if (pendingResult != null && pendingResult.first != null && pendingResult.second != null && pendingResult.second == 200 && pendingResult.first.getError().equals("0")) {
                if (pendingResult.first.getResult() != null) {
                    // Later pages go into items, the list from createAdapter, followed by a full
                    // refresh.
                    items.addAll(pendingResult.first.getResult());
                }
                adapter.notifyDataSetChanged();
                loading = true;
            }
        }
    }

    /**
     * Fetches one page of search results for a fixed query.
     */
    class SearchTask extends AsyncTask<Void, Void, Void> {

        /**
         * Captured when the task is created, so edits made while it runs do not change the
         * request.
         */
        String query;

        public SearchTask(String query) {
            this.query = query;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Searches with an empty id, the query and the fragment's type, starting at
            // loadedItems.size().
            pendingResult = ServiceLocator.getInstance().getMusicApi().search("", query, type, loadedItems.size());
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            txtEmptyList.setVisibility(View.GONE);

            // Checked after hiding the empty message, so a detached fragment's views are only
            // touched once.
            if (!isAdded())
                return;

            if (pendingResult.second == 200 && pendingResult.first != null && pendingResult.first.getError().equals("0")) {
                List<ItemResultModel> res = pendingResult.first.getResult();
                if (res != null) {
                    // New results are appended, so page two follows page one in the list.
                    loadedItems.addAll(res);
                }
                adapter.notifyDataSetChanged();
                loading = true;
            } else if (pendingResult.second == 200 && pendingResult.first == null) {
                // A 200 status with no body shows the empty-list message; other failures show
                // nothing and leave loading false.
                txtEmptyList.setVisibility(View.VISIBLE);
            }

        }
    }
}
