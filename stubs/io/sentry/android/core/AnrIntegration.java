// Stand-in for the crash-reporting SDK's ANR integration (io.sentry): c the start lock, b closed.
package io.sentry.android.core;

import io.sentry.util.AutoClosableReentrantLock;

public class AnrIntegration {
    public final AutoClosableReentrantLock c = new AutoClosableReentrantLock();
    public boolean b;

    public void c(SentryAndroidOptions options) {
    }
}
