// Stand-in for the crash-reporting SDK's shake-to-feedback integration (io.sentry): c the options,
// e whether a dialog is open, f the previous close callback.
package io.sentry.android.core;

public class FeedbackShakeIntegration {
    public SentryAndroidOptions c = new SentryAndroidOptions();
    public boolean e;
    public Runnable f;
}
