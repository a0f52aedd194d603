/*
 * Subclass of b_2 that wraps the loader the registry returns for Uri to InputStream. Each factory
 * call builds a new instance, and a() has nothing to release.
 */
package app.loader;

import a2.b_2;
import a2.c_2;
import a2.l_2;
import a2.m_2;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

public class UriStreamLoader extends b_2 {


    public UriStreamLoader(l_2 concreteLoader) {
        super(concreteLoader);
    }

    public static class UriStreamLoaderFactory implements m_2 {
        @Override
        public l_2 b(Context context, c_2 factories) {
            return new UriStreamLoader(factories.a(Uri.class, InputStream.class));
        }
        @Override
        public void a() {
            // nop
        }
    }

}
