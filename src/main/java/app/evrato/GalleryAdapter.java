/*
 * Shows images from GalleryModel entries, one rounded, center-cropped image per row inflated from
 * gallery_row; rows carry no text and set no click handling.
 */
package app.evrato;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.brimeria.R;
import com.brimeria.model.GalleryModel;
import com.brimeria.util.Utils;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {
    Context context;
    List<GalleryModel> galleries;

    public GalleryAdapter(Context context, List<GalleryModel> galleries) {
        this.context = context;
        this.galleries = galleries;
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder viewHolder, final int position) {
        // Any exception from the lookup or the load is printed and swallowed, so one bad entry
        // leaves its row without a new image instead of stopping the list.
        try {
            Glide.with(context).load(galleries.get(position).getImage()).apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners((int) Utils.convertDpToPixel(5, context))))
                    .into(viewHolder.imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The size is read from the list on each call, so additions show once RecyclerView is
        // notified of them.
        return galleries.size();
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.gallery_row, viewGroup, false);
        return new GalleryViewHolder(itemView);
    }

    class GalleryViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public GalleryViewHolder(View view) {
            // Only evrato_image is looked up, the same id the list rows in this package use for
            // their thumbnail.
            super(view);
            imageView = view.findViewById(R.id.evrato_image);
        }
    }
}
