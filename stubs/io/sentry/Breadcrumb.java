// Stand-in for the crash-reporting SDK's breadcrumb (io.sentry).
package io.sentry;

public class Breadcrumb {
}
