// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper, not served by any registry): holds the crop option types.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }

    public enum CropShape {
        OVAL
    }
}
