// Stand-in for the crash-reporting SDK's replay capture strategy (io.sentry): j/l the current
// segment, n its start, w sends a segment.
package io.sentry.android.replay.capture;

import io.sentry.Hint;

import java.util.Date;

public class c_2 {
    public int segment;
    public Date segmentTimestamp;

    public int j() {
        return segment;
    }

    public void l(int segment) {
        this.segment = segment;
    }

    public void n(Date timestamp) {
        this.segmentTimestamp = timestamp;
    }

    public void w(Object replay, Hint hint) {
    }
}
