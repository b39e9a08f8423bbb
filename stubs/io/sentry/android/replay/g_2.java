// Stand-in for the crash-reporting SDK's replay ordering (io.sentry): frames by timestamp.
package io.sentry.android.replay;

import java.util.Comparator;

public class g_2 implements Comparator<Object> {
    public final int kind;

    public g_2(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object x, Object y) {
        if (x instanceof ReplayFrame && y instanceof ReplayFrame) {
            return Long.compare(((ReplayFrame) x).b, ((ReplayFrame) y).b);
        }
        return 0;
    }
}
