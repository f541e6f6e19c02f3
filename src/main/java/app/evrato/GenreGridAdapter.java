/*
 * Supplies grid cells for ItemResultModel entries through the BaseAdapter contract, each cell
 * showing a title and a rounded image from genre_grid_row. getView reuses a recycled cell when it
 * is given one, keeping the looked-up views in a GenreViewHolder stored as the view's tag. A tap
 * builds a fragment chosen by type and puts the item's id in a Bundle. It then hands the fragment,
 * with fragmentManager, to the navigator from ServiceLocator.
 */
package app.evrato;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.brimeria.R;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.ItemResultModel;
import com.brimeria.util.Utils;

import app.ui.account.AlbumFragment;
import app.ui.account.GenreFragment;

import java.util.List;

public class GenreGridAdapter extends BaseAdapter {
    Activity activity;
    List<ItemResultModel> items;
    /**
     * Compared with "album" and "genre" on each tap; any other value makes a tap do nothing.
     */
    String type;
    FragmentManager fragmentManager;


    public GenreGridAdapter(Activity activity, List<ItemResultModel> items, String type, FragmentManager fragmentManager) {
        this.activity = activity;
        this.items = items;
        this.type = type;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            GenreViewHolder viewHolder;
            // A null convertView means no cell is free to reuse, so one is inflated and its views
            // looked up once; otherwise the holder stored by setTag is read back, skipping
            // repeated findViewById calls.
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(activity);
                convertView = layoutInflater.inflate(R.layout.genre_grid_row, parent, false);
                viewHolder = new GenreViewHolder();
                viewHolder.titleView = convertView.findViewById(R.id.genre_grid_row_title);
                viewHolder.imageView = convertView.findViewById(R.id.genre_grid_row_image);
                viewHolder.rowLayout = convertView.findViewById(R.id.genre_grid_row_mainLayout);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GenreViewHolder) convertView.getTag();
            }

            if (items.get(position).getTitle() != null) {
                viewHolder.titleView.setText(items.get(position).getTitle());
            }
            // The inner try keeps an image failure from skipping the click listener set below.
            try {
                if (items.get(position).getImage() != null) {
                    Glide.with(activity).load(items.get(position).getImage()).apply(new RequestOptions().transform(new CenterCrop(),
                            new RoundedCorners((int) Utils.convertDpToPixel(5, activity)))).into(viewHolder.imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The two checks are separate ifs, each building a new fragment with its own
                    // arguments: the album fragment gets only the id, while the genre fragment
                    // also gets the title.
                    if (type.equals("album")) {
                        Fragment fragment = new AlbumFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("id", items.get(position).getItemId());
                        fragment.setArguments(bundle);
                        // The second argument to showFragment is the same string as the type this
                        // branch matched.
                        ServiceLocator.getInstance().getNavigator().showFragment(
                                fragment,
                                "album",
                                fragmentManager);
                    }
                    if (type.equals("genre")) {
                        Fragment fragment = new GenreFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("id", items.get(position).getItemId());
                        bundle.putString("title", items.get(position).getTitle());
                        fragment.setArguments(bundle);
                        ServiceLocator.getInstance().getNavigator().showFragment(
                                fragment,
                                "genre",
                                fragmentManager);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // convertView is returned even after a caught error, holding whatever was set up before
        // it.
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; it only keeps the three views found in
     * getView.
     */
    static class GenreViewHolder {
        TextView titleView;
        RelativeLayout rowLayout;
        ImageView imageView;
    }

}
