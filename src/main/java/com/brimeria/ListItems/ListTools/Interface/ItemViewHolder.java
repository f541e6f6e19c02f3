/*
 * Contract for a list item holder that owns a view, binds it to a data item, and reacts to being
 * recycled, shown or hidden.
 */
package com.brimeria.ListItems.ListTools.Interface;

import android.view.View;

import com.brimeria.ListItems.ListTools.DataItem.DataItemBase;

public interface ItemViewHolder {
    View getView();

    void bindToDataItem(DataItemBase dataItem);

    DataItemBase getDataItem();

    View findView(int viewId);

    void recycle();

    void onShowed();

    void onHide();

}
