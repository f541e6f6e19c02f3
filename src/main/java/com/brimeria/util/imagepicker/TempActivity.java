/*
 * Hosts a PickerManager. onCreate takes the manager from PickerManagerHolder, attaches this
 * activity and calls start, so the holder must be filled before launch. Result callbacks go back
 * to the manager: request 200 hands over the image uri, and request 201 hands over the permission
 * grants.
 */
package com.brimeria.util.imagepicker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TempActivity extends AppCompatActivity {

    PickerManager pickerManager;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Any cancelled or failed result closes the activity without telling the manager.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        // A successful result with any other request code is ignored and the activity stays open.
        if (requestCode == 200) {
            // Without result data the image was stored at the camera output uri
            Uri uri = result != null && result.getData() != null ? result.getData() : pickerManager.getCameraUri();
            pickerManager.handleResult(uri);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pickerManager = PickerManagerHolder.getInstance().getPickerManager();
        pickerManager.setActivity(this);
        pickerManager.start();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 201:
                pickerManager.handlePermissionResult(grantResults);
                break;
            default:
                // Permission results for any code other than 201 close the activity.
                finish();
        }
    }
}
