/*
 * Crop screen that does its work in one pass in onCreate. loadRotated decodes the source, crop
 * turns it upright and cuts it, and the result is shown and kept in cropped. Done hands cropped to
 * save, which writes it to outputUri and passes that uri back. Any failure on the way ends the
 * screen with RESULT_CANCELED and a toast. Both file and content uris are read and written.
 */
package com.garnedex.calculator.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garnedex.myapplication.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crop screen started through ImageCropper. It shows the largest centred part of the source image
 * with the requested aspect ratio (upright, after the EXIF rotation); Done writes it as JPEG to the
 * output uri and returns RESULT_OK, Cancel returns RESULT_CANCELED.
 */
public class CropImageActivity extends AppCompatActivity {

    /**
     * Longest side, in pixels, that decoding samples the image down towards, to limit memory.
     */
    private static final int MAX_SIDE = 2048;

    private Uri outputUri;
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_activity);
        Intent intent = getIntent();
        // Where Done writes the JPEG. If it is null, the screen ends at once.
        outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // 0 when withAspectRatio was not called on ImageCropper, which makes crop keep the whole
        // image.
        int aspectX = intent.getIntExtra(ImageCropper.EXTRA_ASPECT_X, 0);
        int aspectY = intent.getIntExtra(ImageCropper.EXTRA_ASPECT_Y, 0);

        RotatedBitmap source = loadRotated(intent.getData());
        // loadRotated returns null for a missing uri, an unreadable stream or running out of
        // memory. decodeStream can also give a null bitmap for data it cannot decode.
        if (source == null || source.getBitmap() == null || outputUri == null) {
            Toast.makeText(this, R.string.unable_to_crop_image, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Kept in a field so the Done listener saves the same bitmap that is shown.
        cropped = crop(source, aspectX, aspectY);
        ((ImageView) findViewById(R.id.crop_preview)).setImageBitmap(cropped);

        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The uri is returned both as the EXTRA_OUTPUT extra and as the data, so a caller
                // reading either one finds it.
                if (save()) {
                    Intent result = new Intent();
                    result.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                    result.setData(outputUri);
                    setResult(RESULT_OK, result);
                } else {
                    Toast.makeText(CropImageActivity.this, R.string.unable_to_crop_image, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });
    }

    private InputStream open(Uri uri) throws IOException {
        // File uris are opened straight from their path. Every other scheme goes through the
        // ContentResolver.
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(new File(uri.getPath()));
        }
        return getContentResolver().openInputStream(uri);
    }

    /**
     * Decodes the image, sampled down so that its longer side stays near MAX_SIDE, together with
     * its EXIF rotation.
     */
    private RotatedBitmap loadRotated(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            // The first pass reads only the dimensions and allocates no pixels.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // Each pass opens a new stream, because a decode consumes the stream it reads.
            InputStream in = open(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            int sample = 1;
            // Doubles the sample while halving again still leaves the longer side at or above
            // MAX_SIDE. For 5000 px, 5000/2 = 2500 ≥ 2048 gives 2, then 5000/4 = 1250 stops, so
            // about 2500 px is decoded. If the bounds could not be read, outWidth and outHeight
            // are -1 and the sample stays 1.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = open(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            // The pixels are decoded as stored. The rotation is read separately from EXIF and
            // applied later in crop.
            return new RotatedBitmap(bitmap, readRotation(uri));
        } catch (IOException e) {
            return null;
        } catch (OutOfMemoryError e) {
            // Out-of-memory is caught too, so a huge image ends the screen with the toast instead
            // of crashing it.
            return null;
        }
    }

    private int readRotation(Uri uri) {
        try {
            ExifInterface exif;
            if ("file".equals(uri.getScheme())) {
                exif = new ExifInterface(uri.getPath());
            } else {
                InputStream in = getContentResolver().openInputStream(uri);
                exif = new ExifInterface(in);
                in.close();
            }
            // Only the three plain rotations are mapped. A missing tag, a mirrored orientation or
            // any other value counts as 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            // Any failure reading EXIF counts as no rotation, so the image is still cropped as
            // stored.
            return 0;
        }
    }

    /**
     * Turns the bitmap upright and cuts the largest centred rectangle of aspectX:aspectY from it.
     * Without a ratio the whole upright image is kept.
     */
    private Bitmap crop(RotatedBitmap source, int aspectX, int aspectY) {
        int width = source.getRotatedWidth();
        int height = source.getRotatedHeight();
        Bitmap upright;
        // Without a rotation the decoded bitmap is used directly, with no copy.
        if (source.getRotation() == 0) {
            upright = source.getBitmap();
        } else {
            // The canvas is sized to the rotated dimensions, and RotatedBitmap's matrix maps the
            // stored pixels into it.
            upright = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            new Canvas(upright).drawBitmap(source.getBitmap(), source.createRotationMatrix(), null);
        }
        if (aspectX <= 0 || aspectY <= 0) {
            return upright;
        }
        int cropWidth = width;
        // Long arithmetic keeps width*aspectY from overflowing an int. Example: 1200x800 at 1:1
        // gives a height of 1200, which exceeds 800, so the crop becomes 800x800 at offset (200,
        // 0).
        int cropHeight = (int) ((long) width * aspectY / aspectX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectX / aspectY);
        }
        // The crop is kept at least 1 px on each side, since createBitmap rejects a zero width or
        // height that an extreme ratio could produce.
        cropWidth = Math.max(1, cropWidth);
        cropHeight = Math.max(1, cropHeight);
        return Bitmap.createBitmap(upright, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    private boolean save() {
        OutputStream out = null;
        try {
            // For a file target the parent folders are created first, so writing into a new folder
            // works.
            if ("file".equals(outputUri.getScheme())) {
                File file = new File(outputUri.getPath());
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                out = new FileOutputStream(file);
            } else {
                out = getContentResolver().openOutputStream(outputUri);
            }
            // openOutputStream can return null, which counts as a failure.
            if (out == null) {
                return false;
            }
            // Written as JPEG at quality 90. compress's own result decides success.
            return cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            // The stream is closed on every path. A failure to close is ignored and does not
            // change the result.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
