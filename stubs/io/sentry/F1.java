// Stand-in for the crash-reporting SDK's scopes (io.sentry); p() gives the options.
package io.sentry;

public class F1 {
    public SentryOptions options = new SentryOptions();

    public SentryOptions p() {
        return options;
    }
}
