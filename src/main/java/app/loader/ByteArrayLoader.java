/*
 * Turns a byte-array model into a b_2 fetcher that carries a fixed prefix string. The factory uses
 * the no-argument constructor, so its loaders always get an empty prefix.
 */
package app.loader;

import a2.l_2;
import a2.m_2;

import android.content.Context;

import u1.b_2;
import u1.c_2;

public class ByteArrayLoader  implements l_2 {

    private final String prefix;


    public ByteArrayLoader(String prefix) {
        this.prefix = prefix;
    }

    public ByteArrayLoader(){
        this("");
    }

    @Override
    public c_2 a(Object model, int width, int height) {
        // The model is cast without a check, so a model that isn't a byte[] throws
        // ClassCastException. Width and height are ignored.
        return createFetcher((byte[]) model, width, height);
    }


    public c_2 createFetcher(byte[] model, int width, int height) {
        return new b_2(model,prefix);
    }

    public static class ByteArrayLoaderFactory implements m_2 {

        @Override
        public l_2 b(Context context, a2.c_2 factories) {
            return new ByteArrayLoader();
        }

        @Override
        public void a() {
            // nop
        }
    }
}
