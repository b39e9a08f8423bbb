// Stand-in for the crash-reporting SDK's envelope item (io.sentry).
package io.sentry;

public class m_2 {
}
