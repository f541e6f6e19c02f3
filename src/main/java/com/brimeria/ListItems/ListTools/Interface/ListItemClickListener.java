/*
 * Callback contract that receives the data object of a list item when that item is selected.
 */
package com.brimeria.ListItems.ListTools.Interface;

public interface ListItemClickListener<DATA_ITEM_TYPE> {
    void onSelected(DATA_ITEM_TYPE object);
}
