/*
 * Shows a numbered list of one playlist's musics with a visible delete button on each row. The
 * button or a long press asks for confirmation; confirming runs RemoveFromPlaylistTask, which
 * calls removeMusicFromFolder off the main thread with the music id and the playlist id given at
 * construction. Afterwards the dialog is closed and, if the PlaylistDetailFragment is still added,
 * it reloads on success or the network error dialog is shown.
 */
package app.musiclist.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.brimeria.R;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.ItemResultModel;
import com.brimeria.model.StringResultModel;
import com.brimeria.util.ErrorDialogHelper;
import com.brimeria.util.Utils;

import app.playlist.ui.PlaylistDetailFragment;

import java.util.List;

public class RemoveMusicFromPlaylistAdapter extends MusicListAdapter {

    private AlertDialog removeAlertDialog;
    PlaylistDetailFragment fragment;
    /**
     * Fixed for the adapter's lifetime, so every removal targets this playlist.
     */
    private String playlistId;

    public RemoveMusicFromPlaylistAdapter(Activity activity, String playListID, List<ItemResultModel> items, FragmentManager fragmentManager,
                                          PlaylistDetailFragment fragment) {
        super(activity, items, fragmentManager);
        this.fragment = fragment;
        this.playlistId = playListID;
    }

    @Override
    protected void onItemLongClick(int position) {
        showRemoveFromPlaylistDialog(activity, String.valueOf(getItem(position).getItemId()), playlistId);
    }

    @Override
    protected boolean isNumbered() {
        return true;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Runs after the base bind and outside its try, so the row layout must contain img_delete.
        holder.deleteButton.setVisibility(View.VISIBLE);
        // The position is captured at bind time, and the item is looked up only when the button is
        // clicked.
        holder.deleteButton.setOnClickListener(view -> showRemoveFromPlaylistDialog(activity,
                String.valueOf(getItem(position).getItemId()), playlistId));

    }

    private void showRemoveFromPlaylistDialog(Context context, final String musicID, final String playlistId) {
        // Stored so the task's onPostExecute can cancel it.
        removeAlertDialog = Utils.showYessNoDialog(context, context.getString(R.string.remove_music_playlist_message), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new RemoveFromPlaylistTask(musicID, playlistId).execute();
            }
        });
    }

    class RemoveFromPlaylistTask extends AsyncTask<Void, Void, Void> {

        private final String musicID;
        private String playListID;
        private Pair<StringResultModel, Integer> result;

        public RemoveFromPlaylistTask(String musicID, String playListID) {
            this.musicID = musicID;
            this.playListID = playListID;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // result pairs the parsed body with an Integer that is compared against 200.
            result = ServiceLocator.getInstance().getMusicApi().removeMusicFromFolder(musicID, playListID);
            return null;
        }


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Cancelled on every outcome, before the fragment check.
            removeAlertDialog.cancel();
            if (fragment.isAdded()) {
                // Success needs code 200 and error "0". Any other result shows the network dialog.
                if (result.second == 200 && result.first.getError().equals("0")) {
                    fragment.reloadData();

                } else {
                    ErrorDialogHelper.showNetworkDialog(activity);
                }
            }

        }
    }
}
