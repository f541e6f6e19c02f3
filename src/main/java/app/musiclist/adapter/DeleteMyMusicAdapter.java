/*
 * Shows a numbered list of downloaded musics in which a long press asks whether to remove one. On
 * confirmation, the music's local database row and its downloaded file are deleted, the dialog is
 * closed, and the owning DownloadedMusicFragment reloads its data. All of this runs on the main
 * thread inside the dialog's click handler, with no background task.
 */
package app.musiclist.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.brimeria.R;
import com.brimeria.model.AlbumMusicModel;
import com.brimeria.model.ItemResultModel;
import com.brimeria.util.DownloadHelperAsync;
import com.brimeria.util.Utils;

import app.playlist.ui.DownloadedMusicFragment;

import java.io.File;
import java.util.List;

public class DeleteMyMusicAdapter extends MusicListAdapter {

    /**
     * Stored so the confirm handler can cancel the dialog it belongs to.
     */
    private AlertDialog removeAlertDialog;
    DownloadedMusicFragment fragment;

    public DeleteMyMusicAdapter(Activity activity, List<ItemResultModel> items, FragmentManager fragmentManager,
                                 DownloadedMusicFragment fragment) {
        super(activity, items, fragmentManager);
        this.fragment = fragment;
    }

    @Override
    protected void onItemLongClick(int position) {
        // The item id is the key used to look the music up in the local database.
        showDeleteMusicDialog(activity, String.valueOf(getItem(position).getItemId()));
    }

    @Override
    protected boolean isNumbered() {
        // Rows show their 1-based position, so the row layout must contain list_number.
        return true;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    private void showDeleteMusicDialog(Context context, final String musicId) {
        removeAlertDialog = Utils.showYessNoDialog(context, context.getString(R.string.remove_my_music_message), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the music from the local database and deletes its downloaded file
                AlbumMusicModel music = AlbumMusicModel.getAlbumMusicModelFromDB(musicId);
                // The database row is deleted first. The file path is then taken from the same
                // model object through getLocalFile.
                music.delete();
                File file = DownloadHelperAsync.getLocalFile(music);
                file.delete();
                // The dialog is closed before the fragment reloads its list.
                removeAlertDialog.cancel();
                fragment.reloadData();
            }
        });
    }
}
