// Stand-in for the crash-reporting SDK's Android logger (io.sentry); writes through android.util.Log.
package io.sentry.android.core;

import android.util.Log;

import io.sentry.ILogger;
import io.sentry.SentryLevel;

/**
 * Prints each message once under the logcat tag Sentry, with any throwable's stack trace appended;
 * a level outside DEBUG, INFO and WARNING prints as ERROR.
 */
public class v_2 implements ILogger {
    private static void write(SentryLevel level, String message, Throwable throwable) {
        int priority = level == SentryLevel.DEBUG ? Log.DEBUG
                : level == SentryLevel.INFO ? Log.INFO
                : level == SentryLevel.WARNING ? Log.WARN : Log.ERROR;
        if (throwable != null) message += "\n" + Log.getStackTraceString(throwable);
        Log.println(priority, "Sentry", message);
    }

    @Override
    public void log(SentryLevel level, String message, Object... args) {
        write(level, args.length == 0 ? message : String.format(message, args), null);
    }

    @Override
    public void log(SentryLevel level, String message, Throwable throwable) {
        write(level, message, throwable);
    }

    @Override
    public void f(SentryLevel level, String message) {
        write(level, message, null);
    }

    @Override
    public void i(SentryLevel level, String message, Throwable throwable) {
        write(level, message, throwable);
    }

    @Override
    public void h(SentryLevel level, Throwable throwable, String message) {
        write(level, message, throwable);
    }
}
