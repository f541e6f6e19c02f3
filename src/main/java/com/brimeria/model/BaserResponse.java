/*
 * Generic response with a string error and a result of any type, held as public fields.
 */
package com.brimeria.model;

public class BaserResponse<T> {

    public String error;
    public T result;

}
