// Stand-in for the crash-reporting SDK's breadcrumb deserializer (io.sentry).
package io.sentry;

public class e_2 {
    public final int kind;

    public e_2(int kind) {
        this.kind = kind;
    }
}
