package com.brimeria.util;

import androidx.recyclerview.widget.RecyclerView;

import com.brimeria.model.SearchHistoryModel;
import com.brimeria.model.StringListItem;

import java.util.Collections;
import java.util.List;

/**
 * Searched words kept in the local database, shown under the search box with the latest first.
 */
public class SearchHistoryHelper {

    public static void loadHistory(RecyclerView recyclerView, StringListItem.StringItemSelcetListener listener) {
        List<SearchHistoryModel> history = SearchHistoryModel.getAllFromDB();
        Collections.reverse(history);
        StringListItem.fillList(recyclerView, history, listener);
    }

    /**
     * A word searched again is removed first, so it is kept once, as the latest.
     */
    public static void saveHistory(String text) {
        SearchHistoryModel.removeFromDB(text);
        new SearchHistoryModel(text).save();
    }
}
