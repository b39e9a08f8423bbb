// Stand-in for the crash-reporting SDK's replay hint (io.sentry).
package io.sentry.android.replay;

public class m_2 {
}
