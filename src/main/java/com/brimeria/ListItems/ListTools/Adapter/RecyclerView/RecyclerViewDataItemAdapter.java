/*
 * Turns a list of DataItemBase rows into RecyclerView rows. Each static initialize method gives a
 * RecyclerView a layout manager and a new adapter over the list. The adapter inflates each row's
 * layout, and DataItemViewHolder links the row to its holder while bound and releases it when the
 * holder is bound again or recycled.
 */
package com.brimeria.ListItems.ListTools.Adapter.RecyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimeria.ListItems.ListTools.DataItem.DataItemBase;
import com.brimeria.ListItems.ListTools.Interface.ItemViewHolder;

import java.util.List;

/**
 * Shows a list of DataItemBase rows. Each row's layout id is its view type, so rows with different
 * layouts can share one list.
 */
public class RecyclerViewDataItemAdapter extends RecyclerView.Adapter<RecyclerViewDataItemAdapter.DataItemViewHolder> {

    /**
     * The caller's list, not a copy; the adapter never calls a notify method itself, so later
     * changes reach the screen only if the caller notifies it.
     */
    private final List<? extends DataItemBase> dataItems;

    public RecyclerViewDataItemAdapter(List<? extends DataItemBase> dataItems) {
        this.dataItems = dataItems;
    }

    public static void initializeHorrizentalRecyclerView(RecyclerView recyclerView, List<? extends DataItemBase> dataItems) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new RecyclerViewDataItemAdapter(dataItems));
    }

    /**
     * Uses GridLayoutManager's default vertical orientation with columns as the span count, which
     * must be at least 1; e.g. 6 rows in 2 columns fill 3 lines.
     */
    public static void initializeGridRecyclerView(RecyclerView recyclerView, int columns, List<? extends DataItemBase> dataItems) {
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), columns));
        recyclerView.setAdapter(new RecyclerViewDataItemAdapter(dataItems));
    }

    public static void initializeLinearRecyclerView(RecyclerView recyclerView, List<? extends DataItemBase> dataItems) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new RecyclerViewDataItemAdapter(dataItems));
    }

    @Override
    public int getItemViewType(int position) {
        // Because the type is the layout id, rows share pooled holders only when they use the same
        // layout, and onCreateViewHolder can inflate the type directly.
        return dataItems.get(position).getLayoutResourceID();
    }

    @NonNull
    @Override
    public DataItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DataItemViewHolder holder, int position) {
        holder.bindToDataItem(dataItems.get(position));
    }

    @Override
    public void onViewRecycled(@NonNull DataItemViewHolder holder) {
        super.onViewRecycled(holder);
        // Releases the row once its view leaves the list, so the row stops pointing at a holder
        // that will be reused.
        holder.recycle();
    }

    @Override
    public int getItemCount() {
        return dataItems.size();
    }

    /**
     * Holds one inflated row layout and the row bound to it. ViewPagerDataItemAdapter uses it for
     * its pages too.
     */
    public static class DataItemViewHolder extends RecyclerView.ViewHolder implements ItemViewHolder {

        private DataItemBase dataItem;

        public DataItemViewHolder(View view) {
            super(view);
        }

        @Override
        public View getView() {
            return itemView;
        }

        @Override
        public void bindToDataItem(DataItemBase dataItem) {
            // Lets go of the previous row first, so it does not keep pointing at this holder.
            recycle();
            this.dataItem = dataItem;
            // Set before initializeView, since DataItemBase.findView reaches views through this
            // holder.
            dataItem.setHolder(this);
            dataItem.initializeView(itemView);
        }

        @Override
        public DataItemBase getDataItem() {
            return dataItem;
        }

        @Override
        public View findView(int viewId) {
            return itemView.findViewById(viewId);
        }

        /**
         * Releases the bound row, unless it has since been bound to another holder.
         */
        @Override
        public void recycle() {
            // If row A was bound to holder H1 and later to H2, A's holder is H2, so recycling H1
            // leaves A alone and keeps its link to H2.
            if (dataItem != null && dataItem.getHolder() == this)
                dataItem.releaseView();
            dataItem = null;
        }

        // The rows need no notice when they come into or go out of sight.
        @Override
        public void onShowed() {
        }

        @Override
        public void onHide() {
        }
    }
}
