// Stand-in for Android Image Cropper's CropImageActivity: no UI; it cuts the largest centred area
// of the requested ratio from the source image, saves it as a JPEG in the cache folder, and
// finishes with its file Uri (or with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the error).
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
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Uri cropped = crop(getIntent().getData(), getIntent().getIntArrayExtra(CropImage.EXTRA_ASPECT_RATIO));
            setResult(RESULT_OK, new Intent().setData(cropped));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }

    /** Crops to aspectRatio {x, y} when both are positive, else keeps the whole image. */
    private Uri crop(Uri source, int[] aspectRatio) throws IOException {
        if (source == null) {
            throw new IOException("No image to crop");
        }
        Bitmap image;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            image = in == null ? null : BitmapFactory.decodeStream(in);
        }
        if (image == null) {
            throw new IOException("Cannot decode an image from " + source);
        }
        int width = image.getWidth();
        int height = image.getHeight();
        if (aspectRatio != null && aspectRatio[0] > 0 && aspectRatio[1] > 0) {
            long x = aspectRatio[0];
            long y = aspectRatio[1];
            // Unlike the library, where the user picks the area, this cut is fixed: 400x300 at 1:1
            // keeps the centred 300x300.
            if (width * y > height * x) {
                width = (int) Math.max(1, height * x / y);
            } else {
                height = (int) Math.max(1, width * y / x);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2,
                width, height);
        File file = File.createTempFile("cropped", ".jpg", getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Cannot save " + file);
            }
        }
        return Uri.fromFile(file);
    }
}
