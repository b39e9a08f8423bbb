// Stand-in for the crash-reporting SDK's view hierarchy node (io.sentry).
package io.sentry.android.replay.viewhierarchy;

public class g_2 {
}
