/*
 * Turns a list of DataItemBase rows into ViewPager pages, reusing DataItemViewHolder from the
 * RecyclerView adapter. Each page gets a new holder when the pager creates it, and that holder is
 * the key object the pager hands back to destroyItem and isViewFromObject.
 */
package com.brimeria.ListItems.ListTools.Adapter.ViewPager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brimeria.ListItems.ListTools.Adapter.RecyclerView.RecyclerViewDataItemAdapter;
import com.brimeria.ListItems.ListTools.DataItem.DataItemBase;
import com.brimeria.ListItems.ListTools.Interface.ItemViewHolder;

import java.util.List;

/**
 * Shows each DataItemBase as one page, in list order.
 */
public class ViewPagerDataItemAdapter extends PagerAdapter {

    private final List<? extends DataItemBase> dataItems;

    public ViewPagerDataItemAdapter(List<? extends DataItemBase> dataItems) {
        this.dataItems = dataItems;
    }

    public static void initializeViewPager(ViewPager viewPager, List<? extends DataItemBase> dataItems) {
        viewPager.setAdapter(new ViewPagerDataItemAdapter(dataItems));
    }

    @Override
    public int getCount() {
        return dataItems.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        DataItemBase dataItem = dataItems.get(position);
        View view = LayoutInflater.from(container.getContext()).inflate(dataItem.getLayoutResourceID(), container, false);
        ItemViewHolder holder = new RecyclerViewDataItemAdapter.DataItemViewHolder(view);
        holder.bindToDataItem(dataItem);
        // inflate was told not to attach, so the page is added here; PagerAdapter leaves adding
        // the view to instantiateItem.
        container.addView(view);
        return holder;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ItemViewHolder holder = (ItemViewHolder) object;
        container.removeView(holder.getView());
        // Releases the row after its view is gone, so the row no longer points at the discarded
        // holder.
        holder.recycle();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The holder returned by instantiateItem is the key, so a view matches when it is that
        // holder's view.
        return ((ItemViewHolder) object).getView() == view;
    }
}
