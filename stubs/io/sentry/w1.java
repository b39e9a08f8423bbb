// Stand-in for the crash-reporting SDK's replay recording (io.sentry); b holds its events.
package io.sentry;

import java.util.List;

public class w1 {
    public List<Object> b;
}
