// Stand-in for the crash-reporting SDK's feedback options (io.sentry); h is the form-close callback.
package io.sentry;

public class SentryFeedbackOptions {
    public Runnable h;
}
