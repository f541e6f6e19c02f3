package com.brimeria.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner in a dialog that the user can't close while a request runs.
 */
public class LoadingDialogHelper {
    private final Dialog dialog;

    public LoadingDialogHelper(Context context) {
        dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
    }

    public void showLoading() {
        dialog.show();
    }

    public void dismisLoading() {
        if (dialog.isShowing())
            dialog.dismiss();
    }
}
