// Stand-in for Android Image Cropper's CropImageView: only its Guidelines setting, which the
// stand-in cropper (no UI) accepts and ignores.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        /**
         * Only ON here; the library also has OFF and ON_TOUCH.
         */
        ON
    }
}
