// Stand-in for a crash-reporting SDK performance component (io.sentry).
package io.sentry.android.core.performance;

public class h_2 {
    public static void a(h_2 target) {
    }
}
