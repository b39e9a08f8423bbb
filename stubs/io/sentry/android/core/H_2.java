// Stand-in for a crash-reporting SDK Android component that takes a logger (io.sentry).
package io.sentry.android.core;

import io.sentry.ILogger;

public class H_2 {
    public void e(ILogger logger) {
    }
}
