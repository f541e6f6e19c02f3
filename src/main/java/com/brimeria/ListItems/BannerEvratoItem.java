package com.brimeria.ListItems;

import androidx.fragment.app.FragmentManager;

import com.brimeria.R;
import com.brimeria.activity.CoreActivity;
import com.brimeria.model.FromModel;
import com.brimeria.model.EvratoModel;

public class BannerEvratoItem extends EvratoTitleItem
{
	public BannerEvratoItem(CoreActivity activity, FragmentManager fragmentManager, EvratoModel.EvratoResultItem evratoItem)
	{
		// Banner rows always report EVRATO as their source with an empty id, whatever the item
		// itself carries.
		super(R.layout.banner_row, activity, fragmentManager, evratoItem, FromModel.EVRATO, "");
	}
}
