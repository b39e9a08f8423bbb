// Stand-in for the crash-reporting SDK's ANR stack record (io.sentry); a writes the layout the
// converter in io.sentry.hints.j_2 reads.
package io.sentry.android.core.anr;

import java.io.DataOutputStream;
import java.io.IOException;

public class f_2 {
    public final long timestamp;
    public final StackTraceElement[] frames;

    public f_2(long timestamp, StackTraceElement[] frames) {
        this.timestamp = timestamp;
        this.frames = frames;
    }

    public void a(DataOutputStream out) throws IOException {
        out.writeShort(1);
        out.writeLong(timestamp);
        out.writeInt(frames.length);
        for (StackTraceElement frame : frames) {
            out.writeUTF(frame.getClassName());
            out.writeUTF(frame.getMethodName());
            String fileName = frame.getFileName();
            out.writeBoolean(fileName == null);
            out.writeUTF(fileName == null ? "" : fileName);
            out.writeInt(frame.getLineNumber());
        }
    }
}
