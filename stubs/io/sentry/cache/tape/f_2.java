// Stand-in for the crash-reporting SDK's queue file converter (io.sentry).
package io.sentry.cache.tape;

import java.io.IOException;
import java.io.OutputStream;

public interface f_2 {
    void h(Object value, OutputStream writer) throws IOException;

    Object i(byte[] rawData) throws IOException;
}
