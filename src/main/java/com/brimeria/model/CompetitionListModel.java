/*
 * Competition list response: a string error and a list of item results that may be null.
 */
package com.brimeria.model;

import java.util.List;

public class CompetitionListModel {

    private String error;
    private List<ItemResultModel> result;

    public String getError() {
        return error;
    }

    public List<ItemResultModel> getResult() {
        return result;
    }

}
