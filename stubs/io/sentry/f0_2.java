// Stand-in for the crash-reporting SDK's closeable client (io.sentry); a(timeout) closes it.
package io.sentry;

public class f0_2 {
    public void a(long timeoutMillis) {
    }
}
