// Stand-in for the crash-reporting SDK's span id (io.sentry).
package io.sentry;

public class d3 {
}
