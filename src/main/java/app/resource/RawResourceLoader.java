/*
 * Loads each raw resource once per resource id. The first call opens the stream, passes it to
 * i_2.d, and stores the result in a static ConcurrentHashMap keyed by the boxed id. Later calls
 * return the stored value. The stream goes to c_2.a in a finally block, whether or not parsing
 * succeeded.
 */
package app.resource;

import android.content.Context;

import d3.c_2;
import d3.g_2;
import d3.i_2;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

abstract public class RawResourceLoader {
    private static final Map cache = new ConcurrentHashMap();

    public RawResourceLoader() {
    }

    public static final g_2 loadRawResource(Context context, int resId) {
        Map map = cache;
        g_2 result = (g_2)map.get(resId);
        // The check and the put are separate steps. Two threads that miss at the same time can
        // each load the resource, and the later put replaces the earlier one.
        if (result == null) {
            InputStream stream = null;

            try {
                stream = context.getResources().openRawResource(resId);
                result = i_2.d(stream);
                map.put(resId, result);
            } finally {
                c_2.a(stream);
            }
        }

        return result;
    }
}
