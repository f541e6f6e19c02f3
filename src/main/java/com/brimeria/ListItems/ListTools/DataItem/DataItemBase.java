package com.brimeria.ListItems.ListTools.DataItem;

import android.view.View;

import com.brimeria.ListItems.ListTools.Interface.ItemViewHolder;

/**
 * One row of a list or one page of a pager, showing data of type T in the layout given to the
 * constructor. The adapters inflate that layout, bind the row to a holder and call initializeView;
 * when the view goes away the holder calls releaseView.
 */
public abstract class DataItemBase<T> {

    private final int layoutResourceID;
    private ItemViewHolder holder;

    public DataItemBase(int layoutResourceID) {
        this.layoutResourceID = layoutResourceID;
    }

    public int getLayoutResourceID() {
        return layoutResourceID;
    }

    /**
     * Called by the holder this row is bound to, before initializeView.
     */
    public void setHolder(ItemViewHolder holder) {
        this.holder = holder;
    }

    /**
     * The holder the row is shown in, or null while it is not shown.
     */
    public ItemViewHolder getHolder() {
        return holder;
    }

    /**
     * Looks a view up in the row's current holder, so it may only be called while the row is shown.
     */
    public View findView(int viewId) {
        return holder.findView(viewId);
    }

    /**
     * Fills the inflated layout with this row's data.
     */
    public abstract void initializeView(View view);

    /**
     * The row's view is being recycled or removed: the row lets go of its holder.
     */
    public void releaseView() {
        holder = null;
    }
}
