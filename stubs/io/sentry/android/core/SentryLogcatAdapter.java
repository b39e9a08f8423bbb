// Stand-in for the crash-reporting SDK's logcat adapter (io.sentry); writes through android.util.Log.
package io.sentry.android.core;

import android.util.Log;

public final class SentryLogcatAdapter {
    public static int d(String tag, String message) {
        return Log.d(tag, message);
    }

    public static int e(String tag, String message, Throwable throwable) {
        return Log.e(tag, message, throwable);
    }
}
