// Stand-in for the crash-reporting SDK's user deserializer (io.sentry).
package io.sentry.protocol;

public class C_2 {
    public final int kind;

    public C_2(int kind) {
        this.kind = kind;
    }
}
