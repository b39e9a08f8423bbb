// Stand-in for the crash-reporting SDK's options class (io.sentry).
package io.sentry;

import io.sentry.android.core.v_2;
import io.sentry.cache.f_2;

public class SentryOptions {
    public ILogger logger = new v_2();
    public long shutdownTimeoutMillis = 2000;
    public String cacheDirPath;
    public JsonSerializer serializer = new JsonSerializer();
    public SentryFeedbackOptions feedbackOptions = new SentryFeedbackOptions();
    public f_2 persistingScopeObserver;

    /**
     * Returns this field only; the SDK searches its registered scope observers.
     */
    public f_2 findPersistingScopeObserver() {
        return persistingScopeObserver;
    }
}
