// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper, not served by any registry): lets the user pick an image, crops it as asked with no crop window, and returns the cropped JPEG's Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(Intent.createChooser(pick, null), PICK_IMAGE_CHOOSER_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, crop(data.getData())));
            } catch (IOException e) {
                // On a failed read or write, this stub sets the error code with no result Intent,
                // so CropImage.getActivityResult gives null; the real library also returns an
                // Intent that holds the error.
                setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
            }
        }
        finish();
    }

    private Uri crop(Uri source) throws IOException {
        Bitmap bitmap;
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot open " + source);
        }
        try {
            // This stub decodes the whole image at full size, unlike the real library, which
            // samples large images down as it decodes them.
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("Not an image: " + source);
        }

        // The crop is the largest centred rectangle of the fixed aspect ratio, or the whole image.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int aspectX = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_RATIO_X, 0);
        int aspectY = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 0);
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                width = Math.max(1, (int) ((long) height * aspectX / aspectY));
            } else {
                height = Math.max(1, (int) ((long) width * aspectY / aspectX));
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, width, height);

        // A requested size only ever scales the image down.
        int reqWidth = getIntent().getIntExtra(CropImage.EXTRA_REQUEST_WIDTH, 0);
        int reqHeight = getIntent().getIntExtra(CropImage.EXTRA_REQUEST_HEIGHT, 0);
        if (reqWidth > 0 && reqHeight > 0 && (width > reqWidth || height > reqHeight)) {
            float scale = Math.min((float) reqWidth / width, (float) reqHeight / height);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
        }

        File file = File.createTempFile("cropped", ".jpg", getCacheDir());
        OutputStream out = new FileOutputStream(file);
        try {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }
}
