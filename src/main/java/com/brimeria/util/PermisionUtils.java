/*
 * requestPermisions keeps the listener and, at the first permission not yet granted, registers
 * this instance in PermisionActivity.activePermisionUtils and starts that activity with the whole
 * array. The outcome must then come in through onRequestPermissionsResult, which clears the
 * listener so each request is answered at most once.
 */
package com.brimeria.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.brimeria.activity.PermisionActivity;

/**
 * Asks for runtime permissions through PermisionActivity and tells the listener the outcome. When
 * every permission is already granted the listener hears at once.
 */
public class PermisionUtils {
    private final Activity activity;
    private PermisionGrantListener listener;

    public PermisionUtils(Activity activity) {
        this.activity = activity;
    }

    public void requestPermisions(String[] permissions, PermisionGrantListener listener) {
        this.listener = listener;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // A static field holds one instance, so a later request overwrites this one.
                PermisionActivity.activePermisionUtils = this;
                // The whole array goes along, including permissions already granted, with request
                // code 0.
                activity.startActivity(new Intent(activity, PermisionActivity.class)
                        .putExtra("permissions", permissions)
                        .putExtra("permissionRequestCode", 0));
                return;
            }
        }
        // Reached only when none is missing; an empty array also lands here.
        listener.onPermisionGranted();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result with no pending listener, such as a second delivery, is ignored.
        if (listener == null)
            return;
        PermisionGrantListener current = listener;
        // Cleared before calling back, so a listener that starts a new request keeps its new
        // listener.
        listener = null;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                current.onPermisionDenied();
                return;
            }
        }
        // An empty grantResults, as when the request is interrupted, counts as denied.
        if (grantResults.length > 0)
            current.onPermisionGranted();
        else
            current.onPermisionDenied();
    }

    public interface PermisionGrantListener {
        void onPermisionGranted();

        void onPermisionDenied();
    }
}
