package cache;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * What the image loader keeps in its disk cache.
 */
public enum CacheStrategy {
    /** Nothing is cached on disk: the image is decoded afresh each time. */
    NONE(DiskCacheStrategy.NONE),
    /** Only the transformed (resized) result is cached. */
    RESULT(DiskCacheStrategy.RESULT);

    private final DiskCacheStrategy diskCacheStrategy;

    CacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        this.diskCacheStrategy = diskCacheStrategy;
    }

    public DiskCacheStrategy toDiskCacheStrategy() {
        return diskCacheStrategy;
    }
}
