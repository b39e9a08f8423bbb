// Stand-in for a crash-reporting SDK value class built lazily (io.sentry).
package io.sentry;

public class O1 {
}
