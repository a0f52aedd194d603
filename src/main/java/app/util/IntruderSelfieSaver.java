/*
 * Saves camera image bytes as a JPEG in a "photo/intruder selfies" folder under the given
 * directory. The constructor starts the save itself on a new thread, so creating an instance is
 * enough. run decodes the bytes, rotates the bitmap 270 degrees and writes it at quality 100 to a
 * temp file with the "intr" prefix. It then recycles both bitmaps and drops its references.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IntruderSelfieSaver implements Runnable {

    byte[] data;
    private File filesDir;

   public IntruderSelfieSaver(byte[] data, File filesDir){
        this.data = data;
       this. filesDir = filesDir;
       new Thread(this).start();
    }

    /**
     * Drops the byte array and directory references so they can be collected once the file is
     * written.
     */
    void clear() {
        data = null;
        filesDir = null;
        System.gc();
    }

    public  Bitmap rotateBitmap(Bitmap original, int degress) {
        int w = original.getWidth();
        int h = original.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(degress);

        // The filter flag smooths the rotated pixels. A 270-degree turn swaps the sides, so
        // 640x480 becomes 480x640.
        return Bitmap.createBitmap(original, 0, 0, w, h, matrix, true);
    }
    @Override
    public void run() {
        try {

            // The folder must already exist; otherwise createTempFile throws an IOException, which
            // is caught below, and nothing is written.
            File f = File.createTempFile("intr", ".jpg", new File(filesDir, "photo/intruder selfies"));

            if (f ==null){
                return;
            }

            FileOutputStream fos = new FileOutputStream(f);


            // data must hold compressed image bytes that BitmapFactory can decode.
            Bitmap cameraBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

            Bitmap newImage = rotateBitmap(cameraBitmap, 270);

            newImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // Both bitmaps are recycled only after compress has written them, since recycled
            // bitmaps cannot be drawn or encoded.
            cameraBitmap.recycle();
            newImage.recycle();

            fos.flush();
            fos.close();
            this.clear();
            System.gc();


        } catch (IOException fo) {

        }
    }
}
