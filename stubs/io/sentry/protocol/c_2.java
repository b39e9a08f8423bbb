// Stand-in for the crash-reporting SDK's contexts map (io.sentry).
package io.sentry.protocol;

import java.util.concurrent.ConcurrentHashMap;

public class c_2 extends ConcurrentHashMap<String, Object> {
}
