/*
 * Works like the main-list rows but uses the main_fragment_list_row_grid layout; the constructor
 * reads from/fromId off the result item.
 */
package com.brimeria.ListItems;

import androidx.fragment.app.FragmentManager;

import com.brimeria.ListItems.ListTools.DataItem.DataItemBase;
import com.brimeria.R;
import com.brimeria.activity.CoreActivity;
import com.brimeria.model.EvratoModel;

import java.util.ArrayList;
import java.util.List;

public class MainListEvratoItemGrid extends EvratoTitleItem
{

	public MainListEvratoItemGrid(CoreActivity activity, FragmentManager fragmentManager, EvratoModel.EvratoResultItem evratoItem) {
		super(R.layout.main_fragment_list_row_grid, activity, fragmentManager, evratoItem, evratoItem.getFrom(), evratoItem.getFromId());
	}

	public static ArrayList<? extends DataItemBase> getMainListDataItemsGrid(List<EvratoModel.EvratoResultItem> evratoResult, CoreActivity activity, FragmentManager fragmentManager, String from, String fromId)
	{
		ArrayList<DataItemBase> items = new ArrayList<DataItemBase>();
		for(EvratoModel.EvratoResultItem item: evratoResult)
		{
			// Each row's tags must be set before it is built, since the constructor copies them
			// from the item; the passed-in items keep the new values afterwards.
			item.setFrom(from);
			item.setFromId(fromId);
			items.add(new MainListEvratoItemGrid(activity, fragmentManager, item));
		}
		return items;
	}
}
