// Stand-in for the crash-reporting SDK's logs batch processor (io.sentry): a the options,
// d its executor.
package io.sentry.logger;

import io.sentry.SentryOptions;
import io.sentry.g2;

public class d_2 {
    public SentryOptions a = new SentryOptions();
    public final g2 d = new g2();
}
