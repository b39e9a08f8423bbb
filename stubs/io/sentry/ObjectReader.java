// Stand-in for the crash-reporting SDK's JSON object reader (io.sentry).
package io.sentry;

import java.util.List;

public interface ObjectReader {
    Object nextOrNull(ILogger logger, Object deserializer);

    <T> List<T> nextListOrNull(ILogger logger, Object deserializer);

    String nextStringOrNull();

    Object nextObjectOrNull();
}
