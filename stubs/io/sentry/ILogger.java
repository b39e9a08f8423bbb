// Stand-in for the crash-reporting SDK's logger interface (io.sentry).
package io.sentry;

public interface ILogger {
    void log(SentryLevel level, String message, Object... args);

    void log(SentryLevel level, String message, Throwable throwable);

    void f(SentryLevel level, String message);

    void i(SentryLevel level, String message, Throwable throwable);

    void h(SentryLevel level, Throwable throwable, String message);
}
