package com.brimeria.model;

import c.a.e_2;
import c.a.h.a_2;
import c.a.i.b_2;
import c.a.i.d_2;

import java.util.List;

public class SearchHistoryModel extends e_2 {

    @a_2
    String text;

    public static List<SearchHistoryModel> getAllFromDB() {
        return new d_2().a(SearchHistoryModel.class).b();
    }

    public static void removeFromDB(String text) {
        // Double single quotes so the text stays inside the SQL literal
        String escapedText = text == null ? null : text.replace("'", "''");
        b_2 query = new c.a.i.a_2().a(SearchHistoryModel.class);
        query.b("text = '" + escapedText + "'");
        query.b();
    }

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
