// Stand-in for the crash-reporting SDK's discard reason (io.sentry).
package io.sentry.clientreport;

public class d_2 {
}
