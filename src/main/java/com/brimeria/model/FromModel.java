/*
 * String tags naming where an item came from: evrato, search, album or playlist.
 */
package com.brimeria.model;

public class FromModel {

    public static String EVRATO = "evrato";
    public static String SEARCH = "search";
    public static String ALBUM = "album";
    public static String PLAYLIST = "playlist";
}
