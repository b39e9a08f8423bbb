// Stand-in for the crash-reporting SDK's logcat adapter (io.sentry); writes through android.util.Log.
package io.sentry.android.core;

import android.util.Log;

public final class N {
    public static volatile Object value;

    public static void d(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void r(String tag, String message) {
        Log.w(tag, message);
    }

    public static Object k() {
        return value;
    }
}
