// Stand-in for the crash-reporting SDK's replay frame (io.sentry): a the screenshot, b its timestamp.
package io.sentry.android.replay;

import java.io.File;

public class ReplayFrame {
    public final File a;
    public final long b;

    public ReplayFrame(File screenshot, long timestamp) {
        this.a = screenshot;
        this.b = timestamp;
    }
}
