// Stand-in for the crash-reporting SDK's user (io.sentry).
package io.sentry.protocol;

public class User {
}
