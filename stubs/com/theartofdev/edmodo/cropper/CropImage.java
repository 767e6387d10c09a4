// Stand-in for Android Image Cropper's CropImage: starts CropImageActivity for a result and reads
// that result back.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    /**
     * These differ from the library's 203 and 204, so callers should compare with these constants,
     * not numbers.
     */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 7301;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 7302;

    static final String EXTRA_ASPECT_RATIO = "com.theartofdev.edmodo.cropper.ASPECT_RATIO";
    static final String EXTRA_ERROR = "com.theartofdev.edmodo.cropper.ERROR";

    private CropImage() {
    }

    /** A builder for cropping the image at source. */
    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    /** The result in the data CropImageActivity finished with; null when there is no data. */
    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data);
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private int aspectX;
        private int aspectY;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** Accepted and ignored: the stand-in cropper has no UI to draw guidelines on. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        /** The ratio of width to height to cut; without one the whole image is kept. */
        public ActivityBuilder setAspectRatio(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class).setData(source)
                    .putExtra(EXTRA_ASPECT_RATIO, new int[] {aspectX, aspectY});
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Intent data;

        private ActivityResult(Intent data) {
            this.data = data;
        }

        /** The cropped image's file Uri, null on failure. */
        public Uri getUri() {
            return data.getData();
        }

        /** Why cropping failed, null on success. */
        @SuppressWarnings("deprecation")
        public Exception getError() {
            return (Exception) data.getSerializableExtra(EXTRA_ERROR);
        }
    }
}
