/*
 * Shows the user's playlists in a full-screen dialog, either to add one track to a playlist or to
 * delete playlists. The mode and the track id come from the fragment arguments read in
 * onCreateView. Loading runs in LoadTask: its background step fills the shared pageResult through
 * loadItems and toSearchResult, and its main-thread step builds the adapter with createAdapter and
 * attaches it with setupRecyclerView, or offers a retry dialog on failure. The add row opens a
 * name prompt whose CreatePlaylistTask reloads the list on success, and a restored network
 * connection also reloads it.
 */
package app.playlist.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.musiclist.adapter.AddMusicToPlaylistAdapter;
import app.musiclist.adapter.DeletePlaylistAdapter;
import app.musiclist.adapter.MusicListAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brimeria.R;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.AlbumMusicModel;
import com.brimeria.model.ItemResultModel;
import com.brimeria.model.MusicList;
import com.brimeria.model.SearchModel;
import com.brimeria.model.StringResultModel;
import com.brimeria.net.NetworkChangeReceiver;
import com.brimeria.util.CustomDialogs;
import com.brimeria.util.ErrorDialogHelper;
import com.brimeria.util.Utils;

import java.util.List;

public class AddToPlaylistDialog extends DialogFragment implements NetworkChangeReceiver.NetworkStateListener {

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected MusicListAdapter adapter;
    protected View rootView;

    /**
     * Set by createAdapter to the result list, and that same reference is passed to the adapter;
     * LoadMoreTask appends to it and then notifies the adapter.
     */
    protected List<ItemResultModel> items;
    /**
     * Written by the background step of LoadTask or LoadMoreTask and read by their onPostExecute.
     * The second value is the status code: a load counts as a success only when it is 200 and the
     * model's error is "0".
     */
    protected Pair<SearchModel, Integer> pageResult;
    /**
     * True while another page may be requested. The scroll listener sets it to false before
     * starting LoadMoreTask, and a successful page sets it back to true, so only one page load is
     * requested at a time. If a page load fails it stays false and no further page is requested.
     */
    private boolean loading;
    /**
     * Scroll figures refreshed by the scroll listener on each downward scroll; they are kept only
     * for the end-of-list check.
     */
    int visibleCount, totalCount, firstVisible;
    /**
     * Boxed flag taken from the arguments in onCreateView. loadItems and createAdapter unbox it,
     * so they must run after onCreateView has set it.
     */
    private Boolean addToPlayList;
    private String musicId;
    protected AlertDialog alertDialog;
    private ProgressBar topProgressBar;

    private FloatingActionButton addFab;
    /**
     * Query sent by loadPage; it starts empty.
     */
    String keyword = "";

    /**
     * Starts with loading true so that the first scroll to the end of the list may request a
     * further page.
     */
    public AddToPlaylistDialog() {
        // Required empty public constructor
        loading = true;
    }

    /**
     * Runs only after createAdapter. It replaces the layout manager set in onCreateView with a new
     * vertical one, and the scroll listener then reads its counts from this new manager.
     */
    protected void setupRecyclerView() {
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);

        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Later reloads (network restored, playlist created) go through Utils.runOnExecutor, while the
     * first load in onCreateView calls execute directly.
     */
    public void startLoading() {
        Utils.runOnExecutor(new LoadTask());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getArguments must not be null here. newInstance supplies both keys; a delete-mode
        // instance needs a bundle with add_to_play_list set to false.
        addToPlayList = getArguments().getBoolean("add_to_play_list");
        musicId = getArguments().getString("music_id");

        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.playlist_dialog, null);
            recyclerView = rootView.findViewById(R.id.fragment_search_list_recyclerView);

            layoutManager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            topProgressBar = rootView.findViewById(R.id.top_progressBar);
            rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // requestFeature has to run before the dialog receives its content view, which
        // DialogFragment sets after onCreateView returns.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Paired with removeObserver in onDestroyView, so reconnect events reach this dialog only
        // while its view exists.
        NetworkChangeReceiver.addObserver(getContext(), this);
        new LoadTask().execute();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NetworkChangeReceiver.removeObserver(getContext(), this);
    }

    @Override
    public void onNetworkStateChange(boolean isConnected) {
        if (isConnected) {
            startLoading();
        }
    }

    /**
     * The window is sized here, once the dialog exists, so that it fills the whole screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        // safety check
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }

        getDialog().getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The add row opens the prompt for a new playlist name.
        rootView.findViewById(R.id.layout_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog(getContext());
            }
        });
    }

    /**
     * Requires a successful pageResult. In add mode the adapter receives the track id to add; in
     * delete mode it receives this dialog instead.
     */
    protected MusicListAdapter createAdapter() {
        if (addToPlayList) {
            return new AddMusicToPlaylistAdapter(getActivity(), items = pageResult.first.getResult(), musicId, getFragmentManager());
        } else {
            return new DeletePlaylistAdapter(getActivity(), items = pageResult.first.getResult(), getFragmentManager(), this);
        }
    }

    protected Pair<SearchModel, Integer> loadItems() {
        // Both modes fetch the same folder list and differ only in this tag. In add mode every
        // item is tagged "add_to_play_list", otherwise "user_play_list_item".
        String action = addToPlayList ? "add_to_play_list" : "user_play_list_item";
        Pair<MusicList, Integer> result =
                ServiceLocator
                        .getInstance()
                        .getMusicApi()
                        .getFolderList();
        return toSearchResult(result, action);
    }

    private void showAddDialog(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.add_to_playlist_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // Stored in the field so that CreatePlaylistTask can close the prompt when its request
        // finishes.
        alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final EditText input = view.findViewById(R.id.editTextDialogUserInput);
        final TextView cancel = view.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        final View addView = view.findViewById(R.id.layout_add);

        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String playListTitle = input.getText().toString();

                // Only an exactly empty title is rejected, with a toast, and the prompt stays
                // open.
                if (playListTitle.equals("")) {
                    Toast.makeText(context, R.string.no_input, Toast.LENGTH_SHORT).show();
                } else {
                    // Once the request starts, both buttons are disabled and the prompt is made
                    // non-cancelable, so the same title is not sent twice; CreatePlaylistTask
                    // closes the prompt afterwards.
                    addToPlaylist(playListTitle);
                    addView.setEnabled(false);
                    cancel.setEnabled(false);
                    alertDialog.setCancelable(false);
                }
            }
        });

        builder.setCancelable(true);
        alertDialog.show();
    }

    private void addToPlaylist(String playlistTitle) {
        new CreatePlaylistTask(playlistTitle).execute();
    }

    /**
     * Builds the add-mode dialog for one track, storing the flag and the track id under the keys
     * that onCreateView reads.
     */
    public static AddToPlaylistDialog newInstance(AlbumMusicModel musicModel) {
        AddToPlaylistDialog fragment = new AddToPlaylistDialog();
        Bundle args = new Bundle();
        args.putBoolean("add_to_play_list", true);
        args.putString("music_id", musicModel.getMusicID());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps the status in every case; results and error are copied only when a body is present.
     * For example (null, 500) becomes an empty SearchModel paired with 500, which LoadTask then
     * treats as a failure.
     */
    protected static Pair<SearchModel, Integer> toSearchResult(Pair<MusicList, Integer> playlistResult, String action) {
        Pair<SearchModel, Integer> result = new Pair<>(new SearchModel(), playlistResult.second);

        if (playlistResult.first != null) {
            result.first.setResult(setActions(playlistResult.first.getResult(), action));
            result.first.setError(playlistResult.first.getError());
        }

        return result;
    }

    /**
     * Passes the current keyword and the number of items already shown, items.size(), to search.
     * items must already be set by createAdapter.
     */
    protected Pair<SearchModel, Integer> loadPage(int page) {
        return ServiceLocator
                .getInstance()
                .getMusicApi()
                .search("", "", this.keyword, items.size());
    }

    /**
     * Tags the items in place and returns the same list it was given.
     */
    protected static List<ItemResultModel> setActions(List<ItemResultModel> results, String action) {
        for (ItemResultModel result : results) {
            result.setAction(action);
        }
        return results;
    }


    /**
     * Returns false here, so LoadTask never attaches the scroll listener and LoadMoreTask does not
     * start in this dialog.
     */
    protected boolean isPaginationEnabled() {
        return false;
    }

    /**
     * Hook run after each successful load; empty here.
     */
    protected void onDataLoaded() {

    }
    private void showLoading()
    {

    }
    private void clearError()
    {

    }


    /**
     * Fetches the next page and appends it to the list that is already shown.
     */
    class LoadMoreTask extends AsyncTask<Void, Void, Void> {
        LoadMoreTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            pageResult = loadPage(items.size());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The fragment may have been detached while the request ran; in that case the result
            // is dropped.
            if (isAdded()) {
                if ((pageResult.second == 200 &&
                        pageResult.first.getError().equals("0"))) {
                    items.addAll(pageResult.first.getResult());
                    adapter.notifyDataSetChanged();
                    loading = true;
                }
            }
        }
    }

    /**
     * Full load: fetches the list and builds a new adapter, so each reload replaces the list
     * shown.
     */
    class LoadTask extends AsyncTask<Void, Void, Void> {
        LoadTask() {
        }

        /**
         * showLoading is called before the request starts; it is empty here.
         */
        @Override
        protected void onPreExecute() {
            showLoading();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            pageResult = loadItems();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (isAdded()) {
                // Both checks must pass: a status of 200 with an error of "1" still goes to the
                // retry dialog.
                if ((pageResult.second == 200 &&
                        pageResult.first.getError().equals("0"))) {
                    try {
                        // A new adapter is created on every successful load, replacing the
                        // previous one together with its item list.
                        adapter = createAdapter();

                        adapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            }
                        });

                        setupRecyclerView();

                        if (isPaginationEnabled()) {
                            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                    // Only downward scrolls (dy > 0) are checked for reaching the
                                    // end.
                                    if (dy > 0) {
                                        visibleCount = layoutManager.getChildCount();
                                        totalCount = layoutManager.getItemCount();
                                        firstVisible = layoutManager.findFirstVisibleItemPosition();

                                        if (loading) {
                                            // True once the last item is on screen. For example, 5
                                            // visible children starting at position 15 out of 20
                                            // items gives 5 + 15 >= 20, which triggers the next
                                            // page.
                                            if ((visibleCount + firstVisible) >= totalCount) {
                                                loading = false;

                                                //Load more
                                                new LoadMoreTask().execute();
                                            }
                                        }
                                    }
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    onDataLoaded();
                } else {
                    // Retry closes the shared error dialog and starts a fresh LoadTask.
                    View.OnClickListener retry = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomDialogs.dialog.dismiss();
                            new LoadTask().execute();
                        }
                    };

                    // Cancel closes the error dialog and pops the back stack.
                    View.OnClickListener cancel = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearError();
                            recyclerView.setVisibility(View.VISIBLE);
                            CustomDialogs.dialog.dismiss();
                            getFragmentManager().popBackStack();
                        }
                    };

                    ErrorDialogHelper.showNetworkDialog(getContext(), retry, cancel);
                }

                // Runs after both the success path and the failure path.
                clearError();
            }
        }
    }

    /**
     * Creates a playlist with the given title, then closes the name prompt and reloads the list if
     * the request succeeded.
     */
    class CreatePlaylistTask extends AsyncTask<Void, Void, Void> {
        private Pair<StringResultModel, Integer> result;
        private String playlistTitle;

        public CreatePlaylistTask(String playlistTitle) {
            this.playlistTitle = playlistTitle;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            result = ServiceLocator.getInstance().getMusicApi().addFolder(playlistTitle);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // The prompt's window may no longer be attached when this runs; the
            // IllegalArgumentException that cancel throws in that case is caught, so the rest of
            // this step still runs.
            try {
                alertDialog.cancel();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // On success the list is reloaded through startLoading, so it includes the new
            // playlist; otherwise a network error dialog is shown.
            if (isAdded()) {
                if (result.second == 200 && result.first.getError().equals("0")) {
                    startLoading();
                } else {
                    ErrorDialogHelper.showNetworkDialog(getContext());
                }
            }
        }
    }
}
