package com.brimeria.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.brimeria.R;

/**
 * The "no network" dialog. Only one is kept, in CustomDialogs.dialog; showing a new one closes the
 * previous one.
 */
public class ErrorDialogHelper {

    public static void showNetworkDialog(Context context) {
        showNetworkDialog(context, true);
    }

    public static void showNetworkDialog(Context context, boolean cancelable) {
        show(context, cancelable, null, view -> CustomDialogs.dialog.dismiss());
    }

    /**
     * retry and cancel close the dialog themselves, through CustomDialogs.dialog.
     */
    public static void showNetworkDialog(Context context, View.OnClickListener retry, View.OnClickListener cancel) {
        show(context, false, retry, cancel);
    }

    private static void show(Context context, boolean cancelable, View.OnClickListener retry, View.OnClickListener close) {
        if (CustomDialogs.dialog != null && CustomDialogs.dialog.isShowing())
            CustomDialogs.dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(R.string.netWorkError)
                .setCancelable(cancelable)
                .setNegativeButton(R.string.close, null);
        if (retry != null)
            builder.setPositiveButton(R.string.retry, null);
        AlertDialog dialog = builder.create();
        CustomDialogs.dialog = dialog;
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(close);
        if (retry != null)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(retry);
    }

    /**
     * Drops the dialog and its listeners when the activity that showed it closes.
     */
    public static void clearListeners(Activity activity) {
        if (CustomDialogs.dialog != null) {
            CustomDialogs.dialog.dismiss();
            CustomDialogs.dialog = null;
        }
    }
}
