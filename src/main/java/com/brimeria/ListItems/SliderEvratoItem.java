/*
 * Slider rows: the title-row binding with the slideer_item layout, carrying the from/fromId
 * already stored on the result item.
 */
package com.brimeria.ListItems;

import androidx.fragment.app.FragmentManager;

import com.brimeria.R;
import com.brimeria.activity.CoreActivity;
import com.brimeria.model.EvratoModel;

public class SliderEvratoItem extends EvratoTitleItem {

	public SliderEvratoItem(CoreActivity activity, FragmentManager fragmentManager, EvratoModel.EvratoResultItem evratoItem) {
		super(R.layout.slideer_item, activity, fragmentManager, evratoItem, evratoItem.getFrom(), evratoItem.getFromId());
	}
}
