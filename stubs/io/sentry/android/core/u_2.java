// Stand-in for a crash-reporting SDK Android component (io.sentry).
package io.sentry.android.core;

public class u_2 {
    public void a(Object value, boolean flag) {
    }
}
