// Stand-in for Google Play services Tasks (not served by any registry): makes the already failed tasks the push stand-ins return.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forException(final Exception e) {
        return new Task<TResult>() {
            @Override
            public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
                final Task<TResult> task = this;
                // Like the real task, the listener runs later on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Log.w("Tasks", "Task failed: " + e.getMessage());
                        listener.onComplete(task);
                    }
                });
                return this;
            }

            @Override
            public boolean isSuccessful() {
                return false;
            }

            @Override
            public TResult getResult() {
                return null;
            }
        };
    }
}
