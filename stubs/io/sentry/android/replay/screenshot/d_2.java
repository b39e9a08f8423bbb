// Stand-in for the crash-reporting SDK's pixel copy screenshot strategy (io.sentry).
package io.sentry.android.replay.screenshot;

import android.graphics.Bitmap;

import io.sentry.SentryOptions;
import io.sentry.android.replay.ReplayIntegration;
import io.sentry.android.replay.util.MaskRenderer;

import java.util.concurrent.atomic.AtomicBoolean;

public class d_2 {
    public ReplayIntegration a;
    public SentryOptions b;
    public Bitmap f;
    public Object g;
    public final AtomicBoolean h = new AtomicBoolean();
    public MaskRenderer i = new MaskRenderer();
    public final AtomicBoolean j = new AtomicBoolean();
    public final AtomicBoolean k = new AtomicBoolean();
}
