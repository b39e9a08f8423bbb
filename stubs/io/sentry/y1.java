// Stand-in for a crash-reporting SDK callback interface (io.sentry).
package io.sentry;

public interface y1 {
    Object d();
}
