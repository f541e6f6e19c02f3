/*
 * Response to the first registration step: a string error and a string result.
 */
package com.brimeria.model;

public class RegistrationStepOneModel {

    String error;
    String result;

    public String getError() {
        return error;
    }

    public String getResult() {
        return result;
    }

}
