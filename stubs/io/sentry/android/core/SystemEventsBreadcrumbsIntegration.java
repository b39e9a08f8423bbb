// Stand-in for the crash-reporting SDK's system events integration (io.sentry).
package io.sentry.android.core;

public class SystemEventsBreadcrumbsIntegration {
    public SentryAndroidOptions c;

    public void y(SentryAndroidOptions options) {
    }
}
