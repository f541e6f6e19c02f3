/*
 * Holds a response's error and result, both as strings, through getters.
 */
package com.brimeria.model;

public class UploadImageModel {
    String error;
    String result;

    public String getError() {
        return error;
    }

    public String getResult() {
        return result;
    }
}
