/*
 * Passes each d_2 model through a shared k_2 lookup before wrapping it in an f_2 fetcher. The
 * factory builds one k_2 with 500 and hands that same instance to every loader it creates, so all
 * of them read and write the same entries.
 */
package app.loader;

import a2.d_2;
import a2.k_2;
import a2.l_2;
import a2.m_2;

import android.content.Context;

import u1.c_2;
import u1.f_2;

public class CachedModelLoader implements l_2 {

    private final k_2 modelCache;

    public CachedModelLoader(k_2 modelCache) {

        this.modelCache = modelCache;
    }

    @Override
    public c_2 a(Object model, int width, int height) {
        return createFetcher((d_2) model, width, height);
    }

    public c_2 createFetcher(d_2 model, int width, int height) {
        // With a null cache, the model is used as given. On a miss, the model is stored as its own
        // value. On a hit, the stored instance replaces the argument. Both calls pass 0, 0, so the
        // requested size never splits the entries.
        if( modelCache != null ){
            d_2 result = (d_2) modelCache.a(model, 0, 0);
            if(result == null ){
                modelCache.b(model, 0, 0, model);

            }else {
                model = result;
            }
        }

        return new f_2(model);
    }


    public static class CachedModelLoaderFactory implements m_2 {
        private final k_2 cache = new k_2(500);

        @Override
        public l_2 b(Context context, a2.c_2 factories) {
            return new CachedModelLoader(cache);
        }

        @Override
        public void a() {
            // nop
        }
    }

}
