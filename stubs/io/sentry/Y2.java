// Stand-in for the crash-reporting SDK's scope (io.sentry).
package io.sentry;

public class Y2 {
}
