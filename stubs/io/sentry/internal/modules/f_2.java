// Stand-in for the crash-reporting SDK's modules loader (io.sentry).
package io.sentry.internal.modules;

public class f_2 {
    public void a() {
    }
}
