/*
 * Binds a list of ItemResultModel entries into rows inflated from artist_list_row, filling each
 * row's title, singer and a Glide-loaded image. RecyclerView calls onCreateViewHolder to inflate a
 * row and cache its four views in ArtistViewHolder. It then calls onBindViewHolder for each
 * position to fill those views and set a click listener. The activity is used for inflation, image
 * loading and the click handler, while action and fragmentManager are only passed on when a row is
 * tapped.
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
 * Lists items with title, singer and a rounded thumbnail. Tapping a row opens the item by id with
 * this adapter's action.
 */
public class ArtistListAdapter extends RecyclerView.Adapter<ArtistListAdapter.ArtistViewHolder> {
    /**
     * May be null; getItemCount then reports zero, so no row is ever bound against it.
     */
    List<ItemResultModel> items;
    Activity activity;
    String action;
    FragmentManager fragmentManager;


    public ArtistListAdapter(Activity activity, List<ItemResultModel> items, String action, FragmentManager fragmentManager) {
        this.activity = activity;
        this.items = items;
        this.action = action;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onBindViewHolder(ArtistViewHolder viewHolder, final int position) {
        // A null field empties its view, so a recycled row shows nothing of its last item.
        if (items.get(position).getTitle() != null) {
            viewHolder.titleView.setText(items.get(position).getTitle());
        } else viewHolder.titleView.setText("");
        if (items.get(position).getSinger() != null) {
            viewHolder.singerView.setText(items.get(position).getSinger());
        } else viewHolder.singerView.setText("");

        if (items.get(position).getImage() != null) {
            // The image is center-cropped first and then given rounded corners; RoundedCorners
            // takes whole pixels, so the radius from Utils.convertDpToPixel is cast to int,
            // truncating a value such as 13.5 to 13.
            Glide.with(activity).load(items.get(position).getImage()).apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners((int) Utils.convertDpToPixel(5, activity)))).into(viewHolder.imageView);
        } else Glide.with(activity).clear(viewHolder.imageView);

        viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read again at tap time, using the position captured when the row was
                // bound; the three trailing empty strings are passed as they stand.
                EvratoAdapter.openAction(action, items.get(position).getItemId(), items.get(position).getTitle(), activity, fragmentManager, "", "", "");
            }
        });

    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public ArtistViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.artist_list_row, viewGroup, false);
        return new ArtistViewHolder(itemView);
    }

    class ArtistViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView singerView;
        ImageView imageView;
        LinearLayout rowLayout;

        public ArtistViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.evrato_competition_row_text);
            singerView = view.findViewById(R.id.txt_singer_name);
            imageView = view.findViewById(R.id.evrato_image);
            rowLayout = view.findViewById(R.id.row_mainLayout);
        }
    }
}
