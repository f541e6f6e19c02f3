/*
 * Artist list response: an int error code and a list of item results that may be null.
 */
package com.brimeria.model;

import java.util.List;

public class ArtistListModel {

    private int error;
    private List<ItemResultModel> result;

    public int getError() {
        return error;
    }

    public List<ItemResultModel> getResult() {
        return result;
    }

}
