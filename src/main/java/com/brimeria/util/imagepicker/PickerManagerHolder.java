/*
 * Eagerly created singleton holding one PickerManager so that an activity started by intent can
 * reach it. getPickerManager returns null until setPickerManager runs.
 */
package com.brimeria.util.imagepicker;

public class PickerManagerHolder {

    private static PickerManagerHolder ourInstance = new PickerManagerHolder();

    public static PickerManagerHolder getInstance() {
        return ourInstance;
    }

    private PickerManagerHolder() {
    }

    private PickerManager pickerManager;

    public PickerManager getPickerManager() {
        return pickerManager;
    }

    public void setPickerManager(PickerManager pickerManager) {
        this.pickerManager = pickerManager;
    }

}
