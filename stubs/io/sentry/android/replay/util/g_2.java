// Stand-in for the crash-reporting SDK's replay executor wrapper (io.sentry); b is the options.
package io.sentry.android.replay.util;

import io.sentry.SentryOptions;

public class g_2 {
    public SentryOptions b = new SentryOptions();
}
