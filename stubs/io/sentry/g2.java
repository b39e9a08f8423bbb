// Stand-in for the crash-reporting SDK's executor service (io.sentry).
package io.sentry;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class g2 {
    public final ScheduledThreadPoolExecutor a = new ScheduledThreadPoolExecutor(1);
    public final Runnable c = () -> { };

    public void a(long timeoutMillis) {
        a.shutdown();
        try {
            if (!a.awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS)) a.shutdownNow();
        } catch (InterruptedException e) {
            a.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
