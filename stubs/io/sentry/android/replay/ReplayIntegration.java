// Stand-in for the crash-reporting SDK's session replay integration (io.sentry): e and m the
// capture strategy, R finishes restoring the previous replay, T takes a screenshot.
package io.sentry.android.replay;

import android.graphics.Bitmap;

import io.sentry.SentryOptions;
import io.sentry.android.replay.capture.c_2;

public class ReplayIntegration {
    public SentryOptions options = new SentryOptions();
    public c_2 e;
    public c_2 m;

    public void R(String replayId) {
    }

    public void T(Bitmap bitmap) {
    }
}
