/*
 * Search response: a string error and a list of item results that stays null until set. It has
 * setters, so a result can be built locally.
 */
package com.brimeria.model;

import java.util.List;

public class SearchModel {

    private String error;
    private List<ItemResultModel> result = null;

    public String getError() {
        return error;
    }

    public List<ItemResultModel> getResult() {
        return result;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setResult(List<ItemResultModel> result) {
        this.result = result;
    }
}
