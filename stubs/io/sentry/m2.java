// Stand-in for a crash-reporting SDK level enum (io.sentry).
package io.sentry;

public enum m2 {
    DEBUG
}
