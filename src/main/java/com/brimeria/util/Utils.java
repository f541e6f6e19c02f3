/*
 * Every method stands alone and keeps no state. The dialog helpers create, show and return
 * AlertDialogs; the ones that attach button listeners do so after show(), because the button views
 * exist only then.
 */
package com.brimeria.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import com.brimeria.R;

import java.util.Locale;

/**
 * Static helpers shared by the screens: network state, units, dialogs, text and the analytics
 * events, which are only logged.
 */
public class Utils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no service or no active network, info stays null, so both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static float convertDpToPixel(float dp, Context context) {
        // Multiplies by the display density: at density 2.0, 16dp gives 32px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void closeSoftKey(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view; with nothing focused the keyboard is left
        // as it is.
        if (view != null && manager != null)
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static Spanned fromHtml(String html) {
        // null becomes empty text before it reaches Html.fromHtml.
        return Html.fromHtml(html == null ? "" : html);
    }

    /**
     * Minutes and seconds of a time in milliseconds, for example 185400 gives "3:05".
     */
    public static String getTimeString(long millis) {
        // Integer division drops the leftover milliseconds, so 185999 still gives 3:05; hours are
        // not split out, so 3725000 gives 62:05.
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static void runOnExecutor(AsyncTask<Void, ?, ?> task) {
        // The thread pool lets several tasks run at once instead of queueing on AsyncTask's
        // default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows a yes/no dialog and returns it. showNo false leaves only the yes button.
     */
    public static AlertDialog showYessNoDialog(Context context, String title, String detail, boolean showNo,
                                               boolean cancelable, View.OnClickListener yes, View.OnClickListener no) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(detail)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.yes, yes == null ? null : (dialog, which) -> yes.onClick(null));
        if (showNo)
            builder.setNegativeButton(android.R.string.no, (dialog, which) -> no.onClick(null));
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Shows a yes/no question; the dialog stays open after yes until the caller closes it.
     */
    public static AlertDialog showYessNoDialog(Context context, String message, View.OnClickListener yes) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, null)
                .setNegativeButton(android.R.string.no, null)
                .create();
        dialog.show();
        // Replacing the button's click listener after show() skips the builder's auto-dismiss; the
        // no button keeps it and still closes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(yes);
        return dialog;
    }

    /**
     * Asks the user to log in; yes runs login, which the callers use to open RegisterActivity.
     */
    public static void showNoLoginDialog(Activity activity, View.OnClickListener login) {
        // Empty title and cancelable; the no listener does nothing, so no and back just close the
        // dialog.
        showYessNoDialog(activity, "", activity.getString(R.string.need_login), true, true, login, view -> {
        });
    }

    public static Point getAppUsableScreenSize(Activity activity) {
        Point size = new Point();
        // Fills the point with the default display's size in pixels.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static Bitmap getBitmap(Drawable drawable, int width, int height) {
        // The drawable is stretched to width by height, and its bounds stay changed afterwards.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Each event is one info line tagged Event with the id appended.
     */
    public static void sendLoginEvent(String userId) {
        Log.i("Event", "login " + userId);
    }

    public static void sendMusicPlayedEvent(String musicId) {
        Log.i("Event", "music played " + musicId);
    }

    public static void sendMusicSharedEvent(String musicId) {
        Log.i("Event", "music shared " + musicId);
    }
}
