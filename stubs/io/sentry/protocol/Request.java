// Stand-in for the crash-reporting SDK's request (io.sentry).
package io.sentry.protocol;

public class Request {
}
