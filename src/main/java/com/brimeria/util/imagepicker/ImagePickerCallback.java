/*
 * Declares one callback, onCallback, which takes no arguments and returns nothing.
 */
package com.brimeria.util.imagepicker;

public interface ImagePickerCallback {
    void onCallback();
}
