/*
 * Shows plain text rows in a RecyclerView using layout string_list_row. fillList wraps each
 * element's toString() in a StringListItem and passes them to RecyclerViewDataItemAdapter, which
 * sets up a linear list. When a row view is bound, initializeView sets its text and attaches a
 * click handler that reports that text to the listener.
 */
package com.brimeria.model;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimeria.ListItems.ListTools.Adapter.RecyclerView.RecyclerViewDataItemAdapter;
import com.brimeria.ListItems.ListTools.DataItem.DataItemBase;
import com.brimeria.R;

import java.util.LinkedList;
import java.util.List;

public class StringListItem extends DataItemBase<String> {


    String text;
    StringItemSelcetListener stringItemSelcetListener;

    public StringListItem(String text, StringItemSelcetListener stringItemSelcetListener) {
        super(R.layout.string_list_row);
        this.text = text;
        this.stringItemSelcetListener = stringItemSelcetListener;
    }


    /**
     * Rows keep the input order; a null element would throw NullPointerException from toString().
     * The same listener is shared by every row.
     */
    public static void fillList(RecyclerView recyclerView, List<? extends Object> list, StringItemSelcetListener stringItemSelcetListener) {
        List dataItemBases = new LinkedList<>();
        for (Object str : list) {
            dataItemBases.add(new StringListItem(str.toString(), stringItemSelcetListener));
        }
        RecyclerViewDataItemAdapter.initializeLinearRecyclerView(recyclerView, dataItemBases);
    }

    @Override
    public void initializeView(View rootView) {
        ((TextView) findView(R.id.text)).setText(text);
        // The null check runs at click time, so with a null listener a click does nothing.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (stringItemSelcetListener != null) {
                    stringItemSelcetListener.onItemSelect(text);
                }
            }
        });
    }

    public interface StringItemSelcetListener {
        void onItemSelect(String str);
    }
}
