/*
 * Lists playlists with rounded covers. Tapping a row loads that playlist's musics and opens the
 * first one through EvratoAdapter, with PLAYLIST as the source and the playlist id.
 * AddToPlaylistTask shows the activity's progress bar before the request, fetches on a background
 * thread, and hides the bar once the result has been handled, whether or not anything was opened.
 */
package app.musiclist.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.brimeria.R;
import com.brimeria.activity.CoreActivity;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.FromModel;
import com.brimeria.model.ItemResultModel;
import com.brimeria.model.MusicList;
import com.brimeria.util.Utils;

import app.evrato.EvratoAdapter;

import java.util.List;

public class AddToPlaylistAdapter extends MusicListAdapter {


    public AddToPlaylistAdapter(Activity activity, List<ItemResultModel> items, FragmentManager fragmentManager) {
        super(activity, items, fragmentManager);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ItemResultModel item = items.get(position);

        // Sets the title even when it is null, unlike the base bind, which skips null titles.
        holder.titleText.setText(item.getTitle());

        // Loads the cover again with the playlist drawable as placeholder and error image. If the
        // base bind hid coverImage because the image was empty, it stays hidden.
        Glide
                .with(activity)
                .load(item.getImage())
                .apply(new RequestOptions().transform(new Transformation[]{new CenterCrop(), new RoundedCorners((int) Utils.convertDpToPixel(5, activity))}))
                .placeholder(R.drawable.ic_playlist)
                .error(R.drawable.ic_playlist)
                .into(holder.coverImage);

        // This listener is set on the whole itemView, while the base class binds its own click and
        // long-click listeners on rowLayout.
        holder.itemView.setOnClickListener(view -> {
            new AddToPlaylistTask(item.getItemId()).execute();
        });


    }

    @Override
    protected int getLayoutResId() {
        // Uses the competition row layout instead of search_list_row. ItemViewHolder looks up its
        // views by id in whichever layout is inflated.
        return R.layout.evrato_competition_row;
    }

    /**
     * This and showProgressBar only toggle the activity's progress bar. Outside a CoreActivity they
     * do nothing.
     */
    protected void hideProgressBar() {
        if (activity instanceof CoreActivity)
            ((CoreActivity) activity).getProgressBar().setVisibility(View.GONE);
    }

    protected void showProgressBar() {
        if (activity instanceof CoreActivity)
            ((CoreActivity) activity).getProgressBar().setVisibility(View.VISIBLE);
    }

    /**
     * Each tap creates and runs a new instance.
     */
    class AddToPlaylistTask extends AsyncTask<Void, Void, Void> {

        Pair<MusicList, Integer> result;
        String playlistId;

        public AddToPlaylistTask(String playlistId) {

            this.playlistId = playlistId;
        }


        @Override
        protected Void doInBackground(Void... params) {
            // result pairs the playlist's MusicList with an Integer that is compared against 200.
            result = ServiceLocator.getInstance().getMusicApi().getPlaylistMusics(playlistId);
            return null;
        }

        @Override
        protected void onPreExecute() {

            // Runs on the main thread before the background fetch starts.
            showProgressBar();
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Opens the first music of the loaded playlist
            if (result.second == 200 && result.first != null && result.first.getError().equals("0") &&
                    result.first.getResult() != null && result.first.getResult().size() > 0) {

                // Only element 0 is opened. Its action is overwritten with "music" before it is
                // passed to openResultItem.
                ItemResultModel resultModel = result.first.getResult().get(0);
                resultModel.setAction("music");

                EvratoAdapter.openResultItem(resultModel,
                        activity, fragmentManager, FromModel.PLAYLIST, playlistId);
            }
            // Runs on every outcome, including an empty list or a code other than 200.
            hideProgressBar();

        }
    }


}
