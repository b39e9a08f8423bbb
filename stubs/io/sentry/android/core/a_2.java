// Stand-in for the crash-reporting SDK's ANR watchdog (io.sentry): h the last tick, i the pending flag.
package io.sentry.android.core;

import java.util.concurrent.atomic.AtomicBoolean;

public class a_2 {
    public long h;
    public final AtomicBoolean i = new AtomicBoolean();
}
