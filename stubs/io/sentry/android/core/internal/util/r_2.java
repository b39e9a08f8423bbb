// Stand-in for the crash-reporting SDK's frame metrics collector (io.sentry).
package io.sentry.android.core.internal.util;

import android.view.Choreographer;

public class r_2 {
    public Choreographer j;
}
