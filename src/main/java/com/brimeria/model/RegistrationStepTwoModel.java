/*
 * Response to the second registration step: a string error and a string result.
 */
package com.brimeria.model;

public class RegistrationStepTwoModel {

    String error;
    String result;

    public String getError() {
        return error;
    }

    public String getResult() {
        return result;
    }

}
