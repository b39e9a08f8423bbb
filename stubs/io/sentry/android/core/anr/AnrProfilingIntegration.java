// Stand-in for the crash-reporting SDK's ANR profiling integration (io.sentry): e the last uptime,
// i the logger.
package io.sentry.android.core.anr;

import io.sentry.ILogger;
import io.sentry.android.core.v_2;

public class AnrProfilingIntegration {
    public long e;
    public ILogger i = new v_2();
}
