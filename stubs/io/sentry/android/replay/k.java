// Stand-in for the crash-reporting SDK's replay cache (io.sentry): i() the replay's folder,
// i its frames.
package io.sentry.android.replay;

import io.sentry.SentryOptions;
import io.sentry.protocol.v_2;

import java.io.File;
import java.util.ArrayList;

public class k {
    public final SentryOptions a;
    public final v_2 b;
    public final ArrayList<ReplayFrame> i = new ArrayList<>();

    public k(SentryOptions options, v_2 replayId) {
        this.a = options;
        this.b = replayId;
    }

    public File i() {
        String cacheDirPath = a.cacheDirPath;
        if (cacheDirPath == null || cacheDirPath.isEmpty()) return null;
        File dir = new File(cacheDirPath, "replay_" + b);
        dir.mkdirs();
        return dir;
    }
}
