// Stand-in for the crash-reporting SDK's buffer capture strategy (io.sentry).
package io.sentry.android.replay.capture;

public class g_2 extends c_2 {
}
