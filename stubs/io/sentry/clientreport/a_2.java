// Stand-in for the crash-reporting SDK's protocol deserializers (io.sentry); c reads contexts.
package io.sentry.clientreport;

import io.sentry.ILogger;
import io.sentry.ObjectReader;
import io.sentry.protocol.c_2;

import java.util.Map;

public class a_2 {
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @SuppressWarnings("unchecked")
    public static c_2 c(ObjectReader reader, ILogger logger) {
        c_2 contexts = new c_2();
        Object value = reader.nextObjectOrNull();
        // Keeps raw map values; the SDK builds typed contexts.
        if (value instanceof Map) contexts.putAll((Map<String, Object>) value);
        return contexts;
    }
}
