/*
 * Extends the image row with a title line and an optional singer line, and offers factories that
 * wrap a list of results into rows. initializeView runs the parent binding first and then fills in
 * the texts. The title can be hidden per row through removeTitle, and subclasses that supply their
 * own layouts inherit this behaviour.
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

public class EvratoTitleItem extends EvratoItem {

    /**
     * The title is shown by default; only removeTitle changes this.
     */
    boolean showTitle = true;
    /**
     * These fields are separate from EvratoItem's; the click handler reads the EvratoItem copies,
     * which are set through super.
     */
    String from = "";
    String fromId = "";
    int layoutResourceID;

    public EvratoTitleItem(CoreActivity activity, FragmentManager fragmentManager, EvratoModel.EvratoResultItem evratoItem, String from, String fromId) {
        super(activity, fragmentManager, evratoItem, from, fromId);
    }

    public static ArrayList<? extends DataItemBase> getEvratoTitleDataItems(List<EvratoModel.EvratoResultItem> evratoResult, CoreActivity activity, FragmentManager fragmentManager, String from, String fromId) {
        ArrayList<DataItemBase> items = new ArrayList<DataItemBase>();
        for (EvratoModel.EvratoResultItem item : evratoResult) {
            items.add(new EvratoTitleItem(activity, fragmentManager, item, from, fromId));
        }
        return items;
    }

    @Override
    public void initializeView(View view) {
        super.initializeView(view);
        TextView txtTitle = view.findViewById(R.id.evrato_competition_row_text);
        TextView txtSinger = view.findViewById(R.id.txt_singer_name);
        // The text is set even when the title is GONE, and the layout must contain this id, since
        // no null check guards it.
        txtTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        txtTitle.setText(evratoItem.getTitle());
        // The singer view is optional per layout; a null singer leaves whatever text the layout
        // already holds.
        if (txtSinger != null && evratoItem.getSinger() != null) {
            txtSinger.setText(evratoItem.getSinger());
        }
    }

    public EvratoTitleItem removeTitle(boolean remove)
    {
        // Returns this so a factory can chain it onto the constructor: removeTitle(true) hides the
        // title and removeTitle(false) shows it.
        this.showTitle = !remove;
        return this;
    }

    public static ArrayList<? extends DataItemBase> getEvratoTitleDataItems(List<EvratoModel.EvratoResultItem> evratoResult, CoreActivity activity, FragmentManager fragmentManager, boolean showTitles, String from, String fromId)
    {
        ArrayList<DataItemBase> items = new ArrayList<DataItemBase>();
        for(EvratoModel.EvratoResultItem item: evratoResult)
        {
            // removeTitle(!showTitles) makes showTitle equal to showTitles; for example,
            // showTitles false gives removeTitle(true) and a hidden title.
            items.add(new EvratoTitleItem(activity, fragmentManager, item, from, fromId).removeTitle(!showTitles));
        }
        return items;
    }

    protected EvratoTitleItem(int layoutResourceID, CoreActivity activity, FragmentManager fragmentManager, EvratoModel.EvratoResultItem evratoItem, String from, String fromId)
    {
        super(layoutResourceID, activity, fragmentManager, evratoItem, from, fromId);
    }

}
