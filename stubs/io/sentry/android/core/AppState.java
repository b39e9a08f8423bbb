// Stand-in for the crash-reporting SDK's app state tracker (io.sentry).
package io.sentry.android.core;

public class AppState {
    public static class LifecycleObserver implements androidx.lifecycle.LifecycleObserver {
    }
}
