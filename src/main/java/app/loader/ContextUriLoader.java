/*
 * Subclass of n_2, built from a context and the loader the registry returns for Uri to
 * InputStream. The factory makes a new loader on each call, and its a() does nothing.
 */
package app.loader;

import a2.c_2;
import a2.l_2;
import a2.m_2;
import a2.n_2;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

public class ContextUriLoader extends n_2 {


    public ContextUriLoader(Context context, l_2 uriLoader) {
        super(context, uriLoader);
    }

    public static class ContextUriLoaderFactory implements m_2 {


        @Override
        public l_2 b(Context context, c_2 factories) {
            // The Uri-to-InputStream loader is looked up from the factories at each build.
            return new ContextUriLoader(context, factories.a(Uri.class, InputStream.class));
        }

        @Override
        public void a() {
            // nop
        }
    }
}
