// Stand-in for the crash-reporting SDK's segment builder (io.sentry); a builds the segment of
// the given replay and its recorded events.
package io.sentry.android.replay.capture;

import io.sentry.Breadcrumb;
import io.sentry.O2;
import io.sentry.SentryOptions;
import io.sentry.android.replay.k;
import io.sentry.protocol.v_2;

import java.util.Date;
import java.util.List;

public final class i_2 {
    public static Object a(c_2 strategy, SentryOptions options, long duration, Date start, v_2 replayId,
                           int segmentId, int height, int width, O2 replayType, k cache, int frameRate,
                           int bitRate, String screenAtStart, List<Breadcrumb> breadcrumbs,
                           List<?> events) {
        return new j_2(replayId, events);
    }
}
