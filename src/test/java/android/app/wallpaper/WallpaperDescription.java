/*
 * Final, with only a private constructor, so nothing outside it can create or extend it; the class
 * only needs to exist.
 */
package android.app.wallpaper;

/**
 * Stands in for the SDK 36 class that Robolectric's WallpaperManager shadow names in its method
 * signatures: the tests run on SDK 35, whose framework lacks it, so without it the shadow cannot be
 * read and WallpaperManager cannot load. Nothing on SDK 35 creates one.
 */
public final class WallpaperDescription {
    private WallpaperDescription() {
    }
}
