/*
 * Plugs TextHolder models into Glide so that image requests for them produce an InputStream.
 * register() installs a Factory with the current Glide instance. Glide calls the Factory to build
 * a loader, and the loader hands out a new AlbumArtFetcher for each request. The static field
 * makes repeated register calls harmless.
 */
package app.cover;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

/**
 * Glide model loader for TextHolder: each request gets an AlbumArtFetcher that streams the icon
 * of the package named by the holder's text.
 */
public class AppIconLoader implements StreamModelLoader<TextHolder> {

    /**
     * The Glide instance last registered with; it is compared by identity, so a new Glide instance
     * gets registered again.
     */
    private static Glide registeredWith;

    /**
     * Registers the loader with the Glide instance of the given context, once per instance.
     */
    public static synchronized void register(Context context) {
        // Glide.get returns the process-wide instance, so several activities calling register
        // normally see the same object and register only once.
        Glide glide = Glide.get(context);
        // Registering with an instance that already has the factory is skipped; the method is
        // synchronized so two threads cannot both pass this check.
        if (registeredWith != glide) {
            glide.register(TextHolder.class, InputStream.class, new Factory());
            registeredWith = glide;
        }
    }

    /**
     * Width and height are ignored; each call creates a fresh fetcher bound to the given model.
     */
    @Override
    public DataFetcher<InputStream> getResourceFetcher(TextHolder model, int width, int height) {
        return new AlbumArtFetcher(model);
    }

    /**
     * Glide calls build to obtain the loader; each call returns a new, stateless AppIconLoader.
     */
    public static class Factory implements ModelLoaderFactory<TextHolder, InputStream> {

        @Override
        public ModelLoader<TextHolder, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new AppIconLoader();
        }

        /**
         * Left empty because the loader holds no resources.
         */
        @Override
        public void teardown() {
        }
    }
}
