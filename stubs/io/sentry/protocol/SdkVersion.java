// Stand-in for the crash-reporting SDK's SDK version (io.sentry).
package io.sentry.protocol;

public class SdkVersion {
}
