// Stand-in for the crash-reporting SDK's scope callback (io.sentry).
package io.sentry;

public interface A2 {
    void a(Y2 target);
}
