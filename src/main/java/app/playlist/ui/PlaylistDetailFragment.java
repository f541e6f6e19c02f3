/*
 * Shows one playlist's tracks, with its title read from the "title" argument and a button that
 * deletes the whole playlist. Tracks are fetched by the inherited id and shown with an adapter
 * that can remove single tracks. Deletion asks for confirmation first; RemovePlaylistTask then
 * calls the API in the background, shows a loading dialog while it runs, and on success has
 * HomeActivity pop this page and refresh its music tab.
 */
package app.playlist.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.home.ui.SearchFragment;
import app.musiclist.adapter.MusicListAdapter;
import app.musiclist.adapter.RemoveMusicFromPlaylistAdapter;

import com.brimeria.R;
import com.brimeria.activity.HomeActivity;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.FromModel;
import com.brimeria.model.SearchModel;
import com.brimeria.model.StringResultModel;
import com.brimeria.util.ErrorDialogHelper;
import com.brimeria.util.FragmentUtils;
import com.brimeria.util.LoadingDialogHelper;
import com.brimeria.util.Utils;

public class PlaylistDetailFragment extends SearchFragment {
    ImageView deleteButton;
    private AlertDialog removeAlertDialog;
    /**
     * Starts empty, so the title view shows nothing when the arguments have no "title" key.
     */
    String playlistTitle = "";


    @Override
    protected MusicListAdapter createAdapter() {
        // Unlike the other adapters, this one also receives the playlist id and this fragment.
        return new RemoveMusicFromPlaylistAdapter(getActivity(), id, items = pendingResult.first.getResult(), getFragmentManager(), this);
    }


    @Override
    protected boolean canLoadMore() {
        return false;
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        Bundle arguments = getArguments();
        // The title is read after super.onCreateView, which builds the inherited views used below.
        if (arguments != null && arguments.containsKey("title")) {
            playlistTitle = arguments.getString("title");
        }

        TextView title = rootView.findViewById(R.id.txt_title);
        deleteButton = rootView.findViewById(R.id.img_delete);
        // The delete button is made visible and the search field is hidden, with the back button
        // shown in its place.
        deleteButton.setVisibility(View.VISIBLE);

        title.setText(playlistTitle);
        searchInput.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(view -> {
            FragmentUtils.popUpFromStack(null, getFragmentManager());
        });

        // Tapping delete asks for confirmation before anything is removed.
        deleteButton.setOnClickListener(view -> {
            confirmRemove(requireActivity(), id);
        });

        return rootView;
    }

    /**
     * Stores both title and id in the arguments; onCreateView reads the title here, and id is
     * expected to be filled from the "id" key.
     */
    public static PlaylistDetailFragment newInstance(String title, String id) {
        PlaylistDetailFragment fragment = new PlaylistDetailFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Tracks are tagged "music" with the playlist as their source.
     */
    @Override
    protected Pair<SearchModel, Integer> fetchResult() {
        return wrapMusicListResult(
                ServiceLocator
                        .getInstance()
                        .getMusicApi()
                        .getPlaylistMusics(id),
                "music", FromModel.PLAYLIST, id);
    }

    private void confirmRemove(Context context, String id) {
        // The dialog is kept in a field so that RemovePlaylistTask can cancel it when the request
        // finishes.
        removeAlertDialog = Utils.showYessNoDialog(context, context.getString(R.string.remove_playlist_message), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RemovePlaylistTask(id).execute();
            }
        });
    }

    /**
     * Deletes the playlist with the given id, keeping a loading dialog on screen until the request
     * returns.
     */
    class RemovePlaylistTask extends AsyncTask<Void, Void, Void> {
        private Pair<StringResultModel, Integer> result;
        private String id;
        LoadingDialogHelper loadingDialog;

        public RemovePlaylistTask(String id) {
            this.id = id;
            // requireContext throws if the fragment is not attached, so the task has to be built
            // while the page is on screen, as the confirm click does.
            loadingDialog = new LoadingDialogHelper(requireContext());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.showLoading();
        }

        @Override
        protected Void doInBackground(Void... params) {
            result = ServiceLocator.getInstance().getMusicApi().removePlaylistFolder(id);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // Both dialogs are closed before the isAdded check, so they are closed even when the
            // page has already been left.
            removeAlertDialog.cancel();
            loadingDialog.dismisLoading();
            // The page may have been left while the request ran; it then has no activity to refresh.
            if (!isAdded())
                return;

            // Success needs status 200 and error "0". The cast requires the host activity to be
            // HomeActivity.
            if (result.second == 200 && result.first.getError().equals("0")) {
                ((HomeActivity) requireActivity()).popAndRefreshMusicTab();
            } else {
                ErrorDialogHelper.showNetworkDialog(requireActivity());
            }

        }
    }
}
