/*
 * Subclass of q_2 that supplies a fetcher for each model type. A String model becomes an h_2 built
 * from the application's AssetManager, and a Uri becomes an i_2 built from the context. The
 * factory builds the loader with whatever the registry returns for d_2 to InputStream.
 */
package app.loader;

import a2.d_2;
import a2.l_2;
import a2.m_2;
import a2.q_2;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

import u1.c_2;
import u1.h_2;
import u1.i_2;

public class AssetLoader extends q_2 {

    public AssetLoader(Context context, l_2 uriLoader) {
        super(context, uriLoader);
    }

    @Override
    protected c_2 b(Context context, String model) {
        // The assets come from the application context, so the fetcher holds no reference to the
        // calling context.
        return new h_2(context.getApplicationContext().getAssets(), model);
    }

    @Override
    protected c_2 c(Context context, Uri model) {
        return new i_2(context, model);
    }

    public static class AssetLoaderFactory implements m_2 {

        @Override
        public void a() {
            // Nop
        }

        @Override
        public l_2 b(Context context, a2.c_2 factories) {
            return new AssetLoader(context, factories.a(d_2.class, InputStream.class));
        }
    }
}
