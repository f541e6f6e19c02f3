/*
 * RecyclerView adapter for ItemResultModel rows and the base for the other adapters here, which
 * change it through hooks. getLayoutResId picks the row layout, isNumbered turns on 1-based
 * numbering, openItem handles a tap and onItemLongClick handles a long press. The list passed in
 * is kept as items, which is displayed and is emptied and refilled by filter and reset. allItems
 * is a copy taken at construction that those two methods rebuild from. Each bind fills the
 * holder's views, loads the cover with Glide and rebinds the row's click listeners.
 */
package app.musiclist.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.brimeria.R;
import com.brimeria.model.ItemResultModel;
import com.brimeria.util.Utils;

import app.evrato.EvratoAdapter;

import java.util.ArrayList;
import java.util.List;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.ItemViewHolder> {

    Activity activity;
    /**
     * Holds the caller's own list object, so filter and reset change the caller's list too.
     */
    List<ItemResultModel> items;
    /**
     * Snapshot taken in the constructor. setItems does not update it, so a later filter or reset
     * restores the constructor's items.
     */
    List<ItemResultModel> allItems;
    FragmentManager fragmentManager;
    /**
     * Optional. It is called after openItem, with null as the parent and the position passed as
     * both position and id.
     */
    AdapterView.OnItemClickListener itemClickListener;

    public MusicListAdapter(Activity activity, List<ItemResultModel> items, FragmentManager fragmentManager) {
        this.activity = activity;
        this.items = items;
        allItems = new ArrayList<>();
        allItems.addAll(items);
        this.fragmentManager = fragmentManager;

    }

    /**
     * The listeners capture the position at bind time, which is why every bind sets them again.
     */
    private void bindClickListeners(ItemViewHolder holder, final int position) {

        holder.rowLayout.setOnClickListener(view -> {

            openItem(position);

            if (itemClickListener != null)
                itemClickListener.onItemClick(null, view, position, position);
        });

        holder.rowLayout.setOnLongClickListener(view -> {
            onItemLongClick(position);
            // Returning true consumes the long press.
            return true;
        });

    }

    /**
     * Matches case-insensitively on title or singer. For example, "Ro" becomes "ro" and keeps a
     * row titled "Rock Song" or sung by "Rosa", while null fields never match. An empty string
     * restores every item in allItems, and text must not be null.
     */
    public void filter(String text) {
        items.clear();
        if (text.isEmpty()) {
            items.addAll(allItems);
        } else {
            // toLowerCase uses the default locale, as it does for the titles and singers compared
            // below.
            text = text.toLowerCase();
            for (ItemResultModel item : allItems) {
                if ((item.getTitle() != null && item.getTitle().toLowerCase().contains(text))
                        || item.getSinger() != null && item.getSinger().toLowerCase().contains(text)) {
                    items.add(item);
                }
            }
        }
        // The whole list is refreshed because any rows may have been added or removed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected ItemResultModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with parent for its layout params but not attached; RecyclerView
        // attaches it.
        return new ItemViewHolder(LayoutInflater.from(activity).inflate(getLayoutResId(), parent, false));
    }

    protected int getLayoutResId() {
        return R.layout.search_list_row;
    }

    /**
     * Same result as filter with an empty string.
     */
    public void reset() {
        items.clear();
        items.addAll(allItems);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {


        holder.setItem(items.get(position));
        // Any exception in the bind, such as one from a view that is missing in the inflated
        // layout, is printed, and the rest of the bind is skipped, including the click listeners.
        try {
            if (isNumbered()) {
                // numberView is used without a null check here, so numbered layouts must contain
                // list_number.
                holder.numberView.setVisibility(View.VISIBLE);
                // Position 0 is shown as "1".
                holder.numberView.setText(String.valueOf(position + 1));
            } else if (holder.numberView != null) {
                holder.numberView.setVisibility(View.GONE);
            }
            // A null title leaves the view's current text as it is.
            if (items.get(position).getTitle() != null)
                holder.titleText.setText(items.get(position).getTitle());
            if (items.get(position).getSinger() != null) {
                holder.singerText.setVisibility(View.VISIBLE);
                holder.singerText.setText(items.get(position).getSinger());
            } else if (holder.singerText != null) {
                holder.singerText.setVisibility(View.GONE);
            }
            try {
                // A null or empty image hides the cover. Otherwise Glide center-crops the image
                // and then rounds its corners by 5 dp, using the music icon as placeholder and
                // error image.
                if (items.get(position).getImage() != null && !items.get(position).getImage().equals("")
                        ) {
                    Glide
                            .with(activity)
                            .load(items.get(position).getImage())
                            .apply(new RequestOptions().transform(new Transformation[]{new CenterCrop(), new RoundedCorners((int) Utils.convertDpToPixel(5, activity))}))
                            .placeholder(R.drawable.ic_music)
                            .error(R.drawable.ic_music)
                            .into(holder.coverImage);
                    holder.coverImage.setVisibility(View.VISIBLE);
                } else {
                    holder.coverImage.setVisibility(View.GONE);
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }

            bindClickListeners(holder, position);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    protected void openItem(int position) {
        // Opens the item through EvratoAdapter, using the item's own from and fromId as the
        // source.
        EvratoAdapter.openResultItem(getItem(position), activity, fragmentManager, getItem(position).getFrom(), getItem(position).getFromId());
    }

    /**
     * Replaces the displayed list but leaves allItems unchanged.
     */
    public void setItems(List<ItemResultModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The base adapter does nothing on a long press, although bindClickListeners still consumes
     * it.
     */
    protected void onItemLongClick(int position) {
        //just override this method
    }

    protected boolean isNumbered() {
        // With false, numberView is hidden whenever the layout has one.
        return false;
    }

    /**
     * A field is null when the inflated layout lacks that id, because findViewById returns null.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        ImageView coverImage;
        TextView numberView;
        ImageView dividerImage;
        View titleBackground;
        TextView singerText;

        ImageView deleteButton;
        public ImageView melodiIcon;
        private ItemResultModel item;

        View rowLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.list_number);
            dividerImage = itemView.findViewById(R.id.img_divider);
            titleBackground = itemView.findViewById(R.id.title_background);
            titleText = itemView.findViewById(R.id.evrato_competition_row_text);
            singerText = itemView.findViewById(R.id.list_row_Singer);
            coverImage = itemView.findViewById(R.id.evrato_image);
            deleteButton = itemView.findViewById(R.id.img_delete);
            rowLayout = itemView.findViewById(R.id.row_mainLayout);
            melodiIcon = itemView.findViewById(R.id.melodi_icon);


        }

        public void setItem(ItemResultModel item) {
            this.item = item;
        }
    }


}
