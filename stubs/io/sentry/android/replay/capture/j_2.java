// Stand-in for the crash-reporting SDK's created replay segment (io.sentry): a the replay,
// b the recording.
package io.sentry.android.replay.capture;

public class j_2 {
    public final Object a;
    public final Object b;

    public j_2(Object replay, Object recording) {
        this.a = replay;
        this.b = recording;
    }
}
