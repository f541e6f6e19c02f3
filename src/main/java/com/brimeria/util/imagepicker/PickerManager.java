/*
 * Each instance picks one image. setActivity must come before start, which checks the camera or
 * storage permission and either launches the picker or requests the permission with code 201. The
 * activity then passes the permission result to handlePermissionResult and the picked Uri to
 * handleResult, which finishes it and fires the callback. For the camera, the photo is written to
 * a new MediaStore entry whose Uri getCameraUri returns.
 */
package com.brimeria.util.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Picks one image from the gallery or the camera for TempActivity, asking for the permission
 * first, and calls back once the image's Uri is known.
 */
public class PickerManager {
    private final ImagePickerCallback callback;
    private final boolean fromCamera;
    private Activity activity;
    private Uri cameraUri;
    private Uri imageUri;

    public PickerManager(ImagePickerCallback callback, boolean fromCamera) {
        this.callback = callback;
        this.fromCamera = fromCamera;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        String permission = fromCamera ? Manifest.permission.CAMERA : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
            pick();
        else
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 201);
    }

    public void handlePermissionResult(int[] grantResults) {
        // An empty result, as from an interrupted request, or a denial finishes the activity
        // without calling back.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            pick();
        else
            activity.finish();
    }

    private void pick() {
        Intent intent;
        if (fromCamera) {
            // Creates an empty image entry that the camera app writes into through EXTRA_OUTPUT.
            cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
        // Request code 200 marks the pick result, apart from 201 for the permission request.
        activity.startActivityForResult(intent, 200);
    }

    public Uri getCameraUri() {
        return cameraUri;
    }

    public void handleResult(Uri uri) {
        // Set before finishing and calling back, so the callback can already read getImageUri.
        imageUri = uri;
        activity.finish();
        callback.onCallback();
    }

    public Uri getImageUri() {
        return imageUri;
    }
}
