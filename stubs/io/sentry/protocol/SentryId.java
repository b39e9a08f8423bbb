// Stand-in for the crash-reporting SDK's event id (io.sentry).
package io.sentry.protocol;

public class SentryId {
}
