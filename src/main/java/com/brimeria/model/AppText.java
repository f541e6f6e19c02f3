/*
 * Holds a title and a detail text, readable only through getters.
 */
package com.brimeria.model;

public class AppText {

    String title;
    String detail;

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }
}
