/*
 * Gives Glide an InputStream for a TextHolder whose text is a package name. loadData asks the
 * package manager for that app's icon and turns it into a bitmap with drawableToBitmap. It then
 * PNG-encodes the bitmap and returns the bytes as a stream. If any step throws, loadData logs the
 * package and falls back to openCoverStream with an empty path. That method keeps any file stream
 * it opens in a field so that cleanup() can close it later.
 */
package app.cover;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.garnedex.calculator.CalculatorApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import com.bumptech.glide.Priority;

import com.bumptech.glide.load.data.DataFetcher;

public class AlbumArtFetcher implements DataFetcher<InputStream> {

    /**
     * The package name to look up. Its text is also what getId returns.
     */
    private final TextHolder model;

    public AlbumArtFetcher(TextHolder model) {
        this.model = model;
    }


    // cover.jpg
    // album.jpg
    // folder.jpg

    private static final String[] COVER_NAMES = new String[] {"cover.jpg", "album.jpg", "folder.jpg"};

    /**
     * Set only when openCoverStream opens a file. It stays null when the icon path serves the
     * request.
     */
    private FileInputStream stream;

    /**
     * Checks the parent folder of the given path for each name in COVER_NAMES, in list order, and
     * opens the first that exists. The stream is kept so cleanup() can close it. Returns null
     * when none exists.
     */
    private InputStream openCoverStream(String data) throws FileNotFoundException {
        File fileFolder = new File(data).getParentFile();
        for( String name : COVER_NAMES ){
            File file = new File(fileFolder, name);
            if( file.exists() ){
                stream = new FileInputStream(file);
                return stream;
            }
        }
        return null;
    }

    @Override
    public InputStream loadData(Priority priority) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            // An unknown package throws NameNotFoundException. The catch below turns that into the
            // cover-file fallback.
            Drawable d = CalculatorApplication.getInstance().getPackageManager().getApplicationIcon(model.text);

            Bitmap icon = drawableToBitmap(d);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // PNG is lossless, so compress ignores the quality argument of 0.
            icon.compress(Bitmap.CompressFormat.PNG, 0 , os);
            byte[] byteArray = os.toByteArray();

            // cleanup() closes only the file stream; a byte-array stream needs no closing.
            return new ByteArrayInputStream(byteArray);
        } catch ( Exception ex ){
            Log.e("Sting", "pkg =" +model.getText() );
            ex.printStackTrace();

        }finally {
            retriever.release();
        }

        return openCoverStream("");

    }

    /**
     * A BitmapDrawable returns its own bitmap directly. Any other drawable is drawn onto a new
     * ARGB_8888 bitmap of its intrinsic size.
     */
    public Bitmap drawableToBitmap (Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

// create a new bitmap from scratch
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // A drawable with no intrinsic size reports -1, and createBitmap rejects sizes of zero or
        // less. So each side is clamped to at least 1 pixel; for example, -1 × 48 becomes 1 × 48.
        width = width > 0 ? width : 1;
        height = height > 0 ? height : 1;

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    @Override
    public void cleanup() {

        // Nothing was opened when the icon path served the request. A failure to close is ignored.
        if( stream != null ){
            try {
                stream.close();
            } catch (IOException e) {

            }
        }


    }

    @Override
    public void cancel() {
    }

    @Override
    public String getId() {
        // Glide uses this id as the cache key, so two holders with the same package share one
        // cached result.
        return model.text;
    }
}
