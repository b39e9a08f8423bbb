// Stand-in for the crash-reporting SDK's trace context (io.sentry): a trace id, b span id,
// i origin.
package io.sentry;

import io.sentry.protocol.v_2;

public class a3 {
    public final v_2 a;
    public final d3 b;
    public String i;

    public a3(v_2 traceId, d3 spanId, String operation, Boolean sampled) {
        this.a = traceId;
        this.b = spanId;
    }
}
