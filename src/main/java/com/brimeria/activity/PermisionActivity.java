/*
 * Transparent activity that asks for the permissions in its intent extras, hands the result to the
 * static activePermisionUtils if one is set, and then finishes. The caller must set
 * activePermisionUtils before starting this activity, because onDestroy clears it.
 */
package com.brimeria.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.brimeria.R;
import com.brimeria.util.PermisionUtils;

public class PermisionActivity extends Activity {

    public static PermisionUtils activePermisionUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transparent_activity);
        Intent intent = getIntent();
        // Uses request code 0 when the intent lacks the permissionRequestCode extra.
        ActivityCompat.requestPermissions(this,intent.getStringArrayExtra("permissions"),intent.getIntExtra("permissionRequestCode",0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activePermisionUtils = null;
    }

    /**
     * Back is ignored, so the activity only closes once the permission result arrives.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (activePermisionUtils != null) {
            activePermisionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        finish();
    }
}
