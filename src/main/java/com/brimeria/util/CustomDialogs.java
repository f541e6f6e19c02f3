package com.brimeria.util;

import android.app.Dialog;

/**
 * Holds the one error dialog that is showing, so its button listeners can close it.
 */
public class CustomDialogs {
    public static Dialog dialog;
}
