// Stand-in for a crash-reporting SDK callback interface (io.sentry).
package io.sentry;

public interface w0_2 {
    Object d();
}
