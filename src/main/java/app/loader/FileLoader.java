/*
 * Subclass of r_2 that wraps the loader the registry returns for d_2 to InputStream. The factory
 * builds a new one per call and needs no teardown.
 */
package app.loader;

import a2.c_2;
import a2.d_2;
import a2.l_2;
import a2.m_2;
import a2.r_2;

import android.content.Context;

import java.io.InputStream;

public class FileLoader  extends r_2 {


    public FileLoader(l_2 concreteLoader) {
        super(concreteLoader);
    }

    public static class FileLoaderFactory implements m_2 {

        @Override
        public l_2 b(Context context, c_2 factories) {
            return new FileLoader(factories.a(d_2.class, InputStream.class));
        }

        @Override
        public void a() {
            // nop
        }
    }


}
