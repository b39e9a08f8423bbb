// Stand-in for the crash-reporting SDK's native scope bridge (io.sentry); no native library here.
package io.sentry.ndk;

public final class NativeScope {
    public static void nativeClearAttachments() {
    }

    public static void nativeAddBreadcrumb(String level, String message, String category, String type,
                                           String timestamp, String data) {
    }

    public static void nativeSetTag(String key, String value) {
    }

    public static void nativeSetTrace(String traceId, String spanId) {
    }
}
