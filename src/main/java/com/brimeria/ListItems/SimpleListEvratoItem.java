/*
 * Search-style rows using search_list_row. The factory tags each result with from/fromId and wraps
 * it, and binding adds a singer line on top of the title-row binding.
 */
package com.brimeria.ListItems;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.brimeria.ListItems.ListTools.DataItem.DataItemBase;
import com.brimeria.R;
import com.brimeria.activity.CoreActivity;
import com.brimeria.model.EvratoModel;

import java.util.ArrayList;
import java.util.List;

public class SimpleListEvratoItem  extends EvratoTitleItem
{

	/**
	 * Protected, so rows are made through getSimpleListEvratoItems or through subclasses, which
	 * must tag the item first.
	 */
	protected SimpleListEvratoItem(CoreActivity activity, FragmentManager fragmentManager, EvratoModel.EvratoResultItem evratoItem) {
		super(R.layout.search_list_row, activity, fragmentManager, evratoItem, evratoItem.getFrom(), evratoItem.getFromId());
	}

	public static ArrayList<? extends DataItemBase> getSimpleListEvratoItems(List<EvratoModel.EvratoResultItem> evratoResult, CoreActivity activity, FragmentManager fragmentManager, String from, String fromId) {
		ArrayList<DataItemBase> items = new ArrayList<DataItemBase>();
		for (EvratoModel.EvratoResultItem item : evratoResult) {
			item.setFrom(from);
			item.setFromId(fromId);
			items.add(new SimpleListEvratoItem(activity, fragmentManager, item));
		}
		return items;
	}

	@Override
	public void initializeView(View view) {
		// The parent binding runs first; the singer view is then looked up without a null check,
		// so search_list_row must contain list_row_Singer.
		super.initializeView(view);
		((TextView) view.findViewById(R.id.list_row_Singer)).setText(evratoItem.getSinger());
	}
}
