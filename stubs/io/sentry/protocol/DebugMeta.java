// Stand-in for the crash-reporting SDK's debug meta (io.sentry).
package io.sentry.protocol;

public class DebugMeta {
}
