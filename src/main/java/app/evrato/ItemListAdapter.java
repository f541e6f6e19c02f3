/*
 * Binds ItemResultModel entries into artist_list_row rows and loads each rounded thumbnail with
 * Glide against the activity. onCreateViewHolder inflates a row and ItemViewHolder caches its four
 * views. onBindViewHolder fills those views and sets a click listener for that position. The
 * activity and fragmentManager are kept only for inflation, image loading and the tap.
 */
package app.evrato;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.brimeria.R;
import com.brimeria.model.ItemResultModel;
import com.brimeria.util.Utils;

import java.util.List;

/**
 * Uses the same row layout and view ids as ArtistListAdapter. A tap passes the whole model to
 * EvratoAdapter.openResultItem instead of an action and id.
 */
public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder> {
    /**
     * Must not be null, since getItemCount calls size on it directly.
     */
    List<ItemResultModel> items;
    Activity activity;
    FragmentManager fragmentManager;


    public ItemListAdapter(Activity activity, List<ItemResultModel> items, FragmentManager fragmentManager) {
        this.activity = activity;
        this.items = items;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, final int position) {
        try {
            // A null title or singer is skipped rather than set to empty, so a recycled row keeps
            // the text it was last given for that field.
            if (items.get(position).getTitle() != null) {
                viewHolder.titleView.setText(items.get(position).getTitle());
            }
            if (items.get(position).getSinger() != null) {
                viewHolder.singerView.setText(items.get(position).getSinger());
            }

            // The inner try lets an image failure pass without skipping the click listener set
            // below.
            try {
                if (items.get(position).getImage() != null) {
                    Glide.with(activity).load(items.get(position).getImage()).apply(new RequestOptions().
                            transform(new CenterCrop(), new RoundedCorners((int) Utils.convertDpToPixel(5, activity)))).into(viewHolder.imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the model as it stands at tap time, looked up by the position
                    // captured at bind, with two empty strings as the trailing arguments.
                    EvratoAdapter.openResultItem(items.get(position), activity, fragmentManager, "", "");
                }
            });
        } catch (Exception e) {
            // The outer catch prints and swallows any binding error, leaving the row with whatever
            // views were set before the failure.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.artist_list_row, viewGroup, false);
        return new ItemViewHolder(itemView);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView singerView;
        ImageView imageView;
        LinearLayout rowLayout;

        public ItemViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.evrato_competition_row_text);
            singerView = view.findViewById(R.id.txt_singer_name);
            imageView = view.findViewById(R.id.evrato_image);
            rowLayout = view.findViewById(R.id.row_mainLayout);
        }
    }
}
