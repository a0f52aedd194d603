/*
 * Fluent builder for the crop intent. of stores the source as the data and the destination as
 * EXTRA_OUTPUT, withAspectRatio adds the ratio extras, and getIntent or start complete it. Every
 * call edits the same Intent, so calling withAspectRatio again replaces the earlier ratio.
 */
package com.garnedex.calculator.crop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

/**
 * Builds the request for CropImageActivity: the source image, the uri the crop is written to and
 * the aspect ratio. The result comes back to the caller with request code REQUEST_CROP.
 */
public class ImageCropper {

    /**
     * The caller checks the request code in onActivityResult against this value.
     */
    public static final int REQUEST_CROP = 6709;
    /**
     * Extra keys that CropImageActivity reads. A key that was never set reads as 0 there, which
     * means no ratio.
     */
    public static final String EXTRA_ASPECT_X = "aspect_x";
    public static final String EXTRA_ASPECT_Y = "aspect_y";

    private final Intent cropIntent;

    private ImageCropper(Uri source, Uri destination) {
        cropIntent = new Intent();
        cropIntent.setData(source);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static ImageCropper of(Uri source, Uri destination) {
        return new ImageCropper(source, destination);
    }

    public ImageCropper withAspectRatio(int x, int y) {
        cropIntent.putExtra(EXTRA_ASPECT_X, x);
        cropIntent.putExtra(EXTRA_ASPECT_Y, y);
        return this;
    }

    public Intent getIntent(Context context) {
        // The class is set here, so the intent always targets CropImageActivity. The same Intent
        // object is returned on every call.
        cropIntent.setClass(context, CropImageActivity.class);
        return cropIntent;
    }

    /**
     * Starts the crop screen so that its result reaches the fragment's onActivityResult.
     */
    public void start(Context context, Fragment fragment) {
        fragment.startActivityForResult(getIntent(context), REQUEST_CROP);
    }
}
