// Stand-in for the crash-reporting SDK's native scope observer (io.sentry); a is the options.
package io.sentry.android.ndk;

import io.sentry.SentryOptions;

public class b_2 {
    public SentryOptions a = new SentryOptions();
}
