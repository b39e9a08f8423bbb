// Stand-in for the crash-reporting SDK's ANR profile manager (io.sentry).
package io.sentry.android.core.anr;

import java.io.Closeable;

public class d_2 implements Closeable {
    @Override
    public void close() {
    }
}
