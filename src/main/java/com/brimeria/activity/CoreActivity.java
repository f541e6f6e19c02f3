/*
 * Base activity that wraps most subclass layouts in a shared frame with an indeterminate progress
 * bar, registers itself as the player session's context on create, and routes permission requests
 * and their results through one PermisionUtils instance. setContentView inflates the shared frame,
 * puts the subclass layout into contentFrame and then sets the frame as the content;
 * MusicPlayerActivity instead gets its own layout directly, so its progressBar and contentFrame
 * stay null. Subclasses must call super.onCreate before requesting permissions, because that is
 * where permisionUtils is created.
 */
package com.brimeria.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.brimeria.R;
import com.brimeria.core.ServiceLocator;
import com.brimeria.util.PermisionUtils;

public class CoreActivity extends AppCompatActivity {

    public Handler handler = new Handler();
    public FrameLayout contentFrame;
    ProgressBar progressBar;
    PermisionUtils permisionUtils;

    /**
     * Wraps the single permission in a one-element array, because PermisionUtils takes a list of
     * permissions.
     */
    public void requestPermission(String permission, PermisionUtils.PermisionGrantListener listener) {
        String[] permissions = {permission};
        permisionUtils.requestPermisions(permissions, listener);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }


    @Override
    public void onBackPressed() {

        // Hides the progress bar before the default back handling runs; the bar is only assigned
        // by the wrapping branch of setContentView.
        progressBar.setVisibility(View.GONE);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceLocator.getInstance().getPlayerSession().setContext(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        permisionUtils = new PermisionUtils(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after the framework call so that PermisionUtils can report the outcome to the
        // listener given in requestPermission.
        permisionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void setContentView(int layoutResID) {
        if (this instanceof MusicPlayerActivity) {
            super.setContentView(layoutResID);
        } else {
            View v = getLayoutInflater().inflate(R.layout.activity_core, null);
            progressBar = v.findViewById(R.id.core_progressBar);
            progressBar.setIndeterminate(true);
            contentFrame = v.findViewById(R.id.activity_content);
            // Inflating with attach set to true places the subclass layout inside contentFrame,
            // under the frame's layout parameters, before the whole frame becomes the content
            // view.
            getLayoutInflater().inflate(layoutResID, contentFrame, true);
            super.setContentView(v);
        }
    }

}
