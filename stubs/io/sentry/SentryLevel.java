// Stand-in for the crash-reporting SDK's log level (io.sentry).
package io.sentry;

public enum SentryLevel {
    DEBUG, INFO, WARNING, ERROR
}
