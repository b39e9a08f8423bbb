// Stand-in for the crash-reporting SDK's stored replay segment (io.sentry).
package io.sentry.android.replay;

import io.sentry.O2;

import java.util.Date;
import java.util.List;

public class e_2 {
    public final w a;
    public final k b;
    public final Date c;
    public final int d;
    public final long e;
    public final O2 f;
    public final String g;
    public final List<?> h;

    public e_2(w config, k cache, Date timestamp, int id, long duration, O2 replayType,
               String screenAtStart, List<?> events) {
        this.a = config;
        this.b = cache;
        this.c = timestamp;
        this.d = id;
        this.e = duration;
        this.f = replayType;
        this.g = screenAtStart;
        this.h = events;
    }
}
