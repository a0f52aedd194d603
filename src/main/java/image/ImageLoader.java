package image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;

import cache.CacheStrategy;

/**
 * A small front to Glide: ImageLoader.with(context).load(model), options, then into(view).
 * The model may be a File, a drawable resource id, a path or URL String, a Uri, or any model that
 * Glide has a loader registered for (such as app.cover.TextHolder).
 */
public class ImageLoader {

    private final Context context;
    private Object model;
    private boolean centerCrop;
    private boolean asBitmap;
    private boolean crossFade;
    private CacheStrategy cacheStrategy;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(Object model) {
        this.model = model;
        return this;
    }

    /** Scales the image to fill the view and crops what overflows. */
    public ImageLoader centerCrop() {
        centerCrop = true;
        return this;
    }

    /** Decodes a still bitmap (the first frame of a video or gif). */
    public ImageLoader asBitmap() {
        asBitmap = true;
        return this;
    }

    /** The options of the app's grids: cropped to the view, faded in, its result cached. */
    public ImageLoader applyDefaultOptions() {
        centerCrop = true;
        crossFade = true;
        cacheStrategy = CacheStrategy.RESULT;
        return this;
    }

    public ImageLoader diskCacheStrategy(CacheStrategy strategy) {
        cacheStrategy = strategy;
        return this;
    }

    public void into(ImageView view) {
        DrawableTypeRequest<?> request = request(Glide.with(context));
        if (asBitmap) {
            BitmapRequestBuilder<?, ?> builder = request.asBitmap();
            if (centerCrop) {
                builder = builder.centerCrop();
            }
            if (cacheStrategy != null) {
                builder = builder.diskCacheStrategy(cacheStrategy.toDiskCacheStrategy());
            }
            builder.into(view);
        } else {
            DrawableRequestBuilder<?> builder = request;
            if (centerCrop) {
                builder = builder.centerCrop();
            }
            if (cacheStrategy != null) {
                builder = builder.diskCacheStrategy(cacheStrategy.toDiskCacheStrategy());
            }
            if (crossFade) {
                builder = builder.crossFade();
            }
            builder.into(view);
        }
    }

    private DrawableTypeRequest<?> request(RequestManager manager) {
        if (model instanceof File) {
            return manager.load((File) model);
        } else if (model instanceof Integer) {
            return manager.load((Integer) model);
        } else if (model instanceof String) {
            return manager.load((String) model);
        } else if (model instanceof Uri) {
            return manager.load((Uri) model);
        }
        return manager.load(model);
    }
}
