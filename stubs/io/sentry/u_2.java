// Stand-in for the crash-reporting SDK's replay frame filter (io.sentry): each "<timestamp>.jpg"
// file becomes a frame of the replay cache.
package io.sentry;

import io.sentry.android.replay.ReplayFrame;
import io.sentry.android.replay.k;

import java.io.File;
import java.io.FilenameFilter;

public class u_2 implements FilenameFilter {
    public final k a;
    public final int kind;

    public u_2(k cache, int kind) {
        this.a = cache;
        this.kind = kind;
    }

    @Override
    public boolean accept(File dir, String name) {
        if (name.endsWith(".jpg")) {
            try {
                long timestamp = Long.parseLong(name.substring(0, name.length() - 4));
                a.i.add(new ReplayFrame(new File(dir, name), timestamp));
            } catch (NumberFormatException ignored) {
            }
        }
        return false;
    }
}
