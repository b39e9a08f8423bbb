// Stand-in for the crash-reporting SDK's object queue (io.sentry), kept in memory.
package io.sentry.cache.tape;

import java.util.ArrayList;
import java.util.List;

public class g_2 {
    private final List<Object> items = new ArrayList<>();

    public synchronized void i(Object item) {
        items.add(item);
    }

    public synchronized void clear() {
        items.clear();
    }
}
