/*
 * Subclass of p_2 that wraps the loader the registry returns for Uri to InputStream. The factory
 * builds a new one per call, and its a() does nothing.
 */
package app.loader;

import a2.c_2;
import a2.l_2;
import a2.m_2;
import a2.p_2;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

public class UriPathLoader extends p_2 {


    public UriPathLoader(l_2 concreteLoader) {
        super(concreteLoader);
    }

    public static class UriPathLoaderFactory implements m_2 {
        @Override
        public l_2 b(Context context, c_2 factories) {
            return new UriPathLoader(factories.a(Uri.class, InputStream.class));
        }

        @Override
        public void a() {
            // nop
        }
    }


}
