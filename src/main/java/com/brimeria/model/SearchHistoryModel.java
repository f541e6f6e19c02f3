/*
 * A saved search-history entry holding one text column. Static helpers load every entry or delete
 * the entries that match a given text.
 */
package com.brimeria.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import java.util.List;

public class SearchHistoryModel extends Model {

    @Column
    String text;

    public static List<SearchHistoryModel> getAllFromDB() {
        return new Select().from(SearchHistoryModel.class).execute();
    }

    /**
     * Deletes every row whose text equals the argument, so duplicate entries are removed together.
     * A null argument becomes the literal 'null' in the query, which matches only that exact
     * string.
     */
    public static void removeFromDB(String text) {
        // Double single quotes so the text stays inside the SQL literal
        String escapedText = text == null ? null : text.replace("'", "''");
        From query = new Delete().from(SearchHistoryModel.class);
        query.where("text = '" + escapedText + "'");
        query.execute();
    }

    /**
     * Gives the class a no-argument constructor alongside the text one, for building rows when
     * loading query results.
     */
    public SearchHistoryModel() {
    }

    public SearchHistoryModel(String newText) {
        this.text = newText;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
