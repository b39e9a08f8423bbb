// Stand-in for the crash-reporting SDK's persisting scope observer (io.sentry), kept in memory:
// d stores a value under a file name, a removes it, b reads it back; b.a() is the breadcrumb queue.
package io.sentry.cache;

import io.sentry.SentryOptions;
import io.sentry.cache.tape.g_2;
import io.sentry.util.e_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class f_2 {
    public final SentryOptions a;
    public final e_2 b = new e_2(g_2::new);
    private final Map<String, Object> stored = new ConcurrentHashMap<>();

    public f_2(SentryOptions options) {
        this.a = options;
    }

    public void d(Object value, String fileName) {
        if (value == null) stored.remove(fileName);
        else stored.put(fileName, value);
    }

    public void a(String fileName) {
        stored.remove(fileName);
    }

    public Object b(SentryOptions options, String fileName, Class<?> clazz) {
        Object value = stored.get(fileName);
        return clazz.isInstance(value) ? value : null;
    }
}
