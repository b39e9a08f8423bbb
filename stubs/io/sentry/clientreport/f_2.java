// Stand-in for the crash-reporting SDK's client report recorder (io.sentry).
package io.sentry.clientreport;

import io.sentry.b2;
import io.sentry.internal.debugmeta.c_2;
import io.sentry.m_2;

public interface f_2 {
    void a(d_2 reason, c_2 envelope);

    void b(d_2 reason, m_2 item);

    void e(d_2 reason, b2 category);

    void c(d_2 reason, m_2 item, long count);

    c_2 j(c_2 envelope);
}
