/*
 * Rating response: a string error and a boxed Float result that is null when absent.
 */
package com.brimeria.model;

public class RatingModel {

    String error;
    Float result;

    public String getError() {
        return error;
    }

    public Float getResult() {
        return result;
    }

}
