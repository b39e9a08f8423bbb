// Stand-in for the crash-reporting SDK's lazy evaluator callback (io.sentry).
package io.sentry.util;

public interface d_2 {
    Object f();
}
