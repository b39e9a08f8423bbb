// Stand-in for the crash-reporting SDK's data category (io.sentry).
package io.sentry;

public class b2 {
}
