// Stand-in for the crash-reporting SDK's breadcrumb as the native scope sync reads it (io.sentry).
package io.sentry;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class f_2 {
    public Date a = new Date();
    public String d;
    public String e;
    public final Map<String, Object> f = new ConcurrentHashMap<>();
    public String g;
    public SentryLevel i;

    public Date b() {
        return a;
    }
}
