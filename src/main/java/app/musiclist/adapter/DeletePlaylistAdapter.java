/*
 * Lists playlists, and a long press asks whether to delete one on the server. Confirming runs
 * DeletePlaylistTask, which calls removePlaylistFolder off the main thread. It then closes the
 * confirmation dialog and, if the AddToPlaylistDialog is still added, either restarts its loading
 * on success or shows the network error dialog.
 */
package app.musiclist.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import app.playlist.ui.AddToPlaylistDialog;

import com.brimeria.R;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.ItemResultModel;
import com.brimeria.model.StringResultModel;
import com.brimeria.util.ErrorDialogHelper;
import com.brimeria.util.Utils;

import java.util.List;

public class DeletePlaylistAdapter extends MusicListAdapter {

    /**
     * Holds the most recently shown confirmation dialog. It stays open while the request runs and
     * is cancelled from onPostExecute.
     */
    private AlertDialog removeAlertDialog;
    AddToPlaylistDialog fragment;

    public DeletePlaylistAdapter(Activity activity, List<ItemResultModel> items, FragmentManager fragmentManager,
                                 AddToPlaylistDialog fragment) {
        super(activity, items, fragmentManager);
        this.fragment = fragment;
    }

    @Override
    protected void onItemLongClick(int position) {
        showDeletePlaylistDialog(activity, String.valueOf(getItem(position).getItemId()));
    }

    private void showDeletePlaylistDialog(Context context, final String playlistId) {
        removeAlertDialog = Utils.showYessNoDialog(context, context.getString(R.string.remove_playlist_message), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm handler does not close the dialog itself; the task closes it once
                // the response arrives.
                new DeletePlaylistTask(playlistId).execute();
            }
        });
    }

    class DeletePlaylistTask extends AsyncTask<Void, Void, Void> {

        private String playListID;
        private Pair<StringResultModel, Integer> result;

        public DeletePlaylistTask(String playListID) {
            this.playListID = playListID;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // result pairs the parsed body with an Integer that is compared against 200.
            result = ServiceLocator.getInstance().getMusicApi().removePlaylistFolder(playListID);

            return null;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Cancelled on every outcome, even when the fragment is no longer added.
            removeAlertDialog.cancel();
            // When the fragment is not added, neither the reload nor the error dialog happens.
            if (fragment.isAdded())
                if (result.second == 200 && result.first.getError().equals("0")) {
                    fragment.startLoading();
                } else {
                    ErrorDialogHelper.showNetworkDialog(activity);
                }
        }
    }
}
