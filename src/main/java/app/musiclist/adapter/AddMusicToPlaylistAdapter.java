/*
 * Adds one music to a playlist that the user picks from this list. A tap on a row starts
 * AddMusicTask, which sends the playlist id and music id through the music API off the main
 * thread. Back on the main thread it either shows an animated success dialog and pops a fragment,
 * or, on a duplicate error, asks whether to add the music anyway and reruns the task with force
 * set. The shared clicked flag lets only one tap at a time start a request.
 */
package app.musiclist.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.airbnb.lottie.LottieAnimationView;
import com.brimeria.R;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.ItemResultModel;
import com.brimeria.model.StringResultModel;
import com.brimeria.util.Utils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AddMusicToPlaylistAdapter extends MusicListAdapter {

    /**
     * Set by the first tap in openItem and cleared in onPostExecute and by the duplicate dialog's
     * second button, so taps made while a request is pending are ignored.
     */
    private AtomicBoolean clicked = new AtomicBoolean(false);
    /**
     * Kept so the first button's handler can cancel this dialog after it starts the forced retry.
     */
    private AlertDialog duplicateDialog;
    /**
     * The one music being added; the same id is sent whichever playlist row is tapped.
     */
    private final String musicId;

    public AddMusicToPlaylistAdapter(Activity activity, List<ItemResultModel> items, String musicId, FragmentManager fragmentManager) {

        super(activity, items, fragmentManager);
        this.musicId = musicId;

    }

    /**
     * Each instance is executed once; a retry builds a new instance.
     */
    class AddMusicTask extends AsyncTask<Void, Void, Void> {

        private final String playListID;
        String musicId;
        /**
         * Passed to addMusicToFolder, and set to true only for the retry started from the
         * duplicate dialog.
         */
        Boolean force = false;
        private Pair<StringResultModel, Integer> result;

        public AddMusicTask(String playListID, String musicId) {
            this.playListID = playListID;
            this.musicId = musicId;

        }


        @Override
        protected Void doInBackground(Void... voids) {
            // The Integer in result is the code that onPostExecute compares with 200.
            result = ServiceLocator.getInstance().getMusicApi().addMusicToFolder(playListID, musicId, force);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Cleared before the result is examined, so a new tap can start a request whatever the
            // outcome.
            clicked.set(false);

            // Success needs both a 200 code and error "0". After the dialog is shown, the
            // navigator pops a fragment from fragmentManager.
            if (result.second == 200 && result.first.getError().equals("0")) {
                showSuccessDialog(activity);

                ServiceLocator.getInstance().getNavigator().popFragment(fragmentManager);

            } else if (result.first.getError().equals("error_duplicate")) {
                showDuplicateDialog(playListID);
            }

        }

        /**
         * The dialog closes itself 500 ms after the tick animation ends, through
         * AnimationDismissListener. A tap on main_layout or outside the dialog closes it at once.
         */
        private void showSuccessDialog(Context context) {
            final Dialog dialog = new Dialog(context, R.style.NewDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.play_list_dialog);
            dialog.setCanceledOnTouchOutside(true);
            LottieAnimationView view = dialog.findViewById(R.id.tick);
            // Plays the tick animation at double speed.
            view.setSpeed(2);
            view.addAnimatorListener(new AnimationDismissListener(view, dialog));
            dialog.findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // An exception from show is swallowed, so the fragment pop that follows still happens.
            try {
                dialog.show();
            } catch (Exception e) {

            }
        }

        public void setForce(Boolean force) {
            this.force = force;
        }
    }

    // Asks whether to add the music again when it is already in the playlist
    private void showDuplicateDialog(String playlistId) {
        duplicateDialog = Utils.showYessNoDialog(activity, "",
                activity.getString(R.string.duplicate_music), true, true, view -> {
                    // Reuses the playlist id from the attempt that was rejected. The new task's
                    // onPostExecute clears clicked again.
                    AddMusicTask addMusicTask = new AddMusicTask(playlistId, musicId);
                    addMusicTask.setForce(true);
                    addMusicTask.execute();


                    // Cancelled only after execute, so the dialog closes while the forced request
                    // runs.
                    if (duplicateDialog != null && duplicateDialog.isShowing()) {
                        duplicateDialog.cancel();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clicked.set(false);
                    }
                });
    }


    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Every row shows the playlist drawable and a visible cover view, even for an item without
        // an image, for which the base bind hid the view.
        holder.coverImage.setImageResource(R.drawable.ic_playlist);
        holder.coverImage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void openItem(int position) {

        // getAndSet checks and sets the flag in one step, so two quick taps cannot both start a
        // request.
        if (!clicked.getAndSet(true)) {
            ItemResultModel item = items.get(position);

            new AddMusicTask(item.getItemId(), musicId).execute();

        }

    }


}
