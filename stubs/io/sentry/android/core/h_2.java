// Stand-in for a crash-reporting SDK Android component with a flag setter (io.sentry).
package io.sentry.android.core;

public class h_2 {
    public void h(boolean value) {
    }
}
