// Stand-in for the crash-reporting SDK's replay type (io.sentry).
package io.sentry;

public enum O2 {
    SESSION, BUFFER
}
