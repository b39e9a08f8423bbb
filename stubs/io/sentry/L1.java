// Stand-in for the crash-reporting SDK's static entry point (io.sentry): f is the start time in
// milliseconds, h sets the channel tag.
package io.sentry;

public final class L1 {
    public static long f;
    public static String channel;

    public static void h(String channelId) {
        channel = channelId;
    }
}
