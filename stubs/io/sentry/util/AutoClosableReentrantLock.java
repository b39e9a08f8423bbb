// Stand-in for the crash-reporting SDK's auto-closable lock (io.sentry); a() locks and returns
// the token that unlocks.
package io.sentry.util;

import java.util.concurrent.locks.ReentrantLock;

public class AutoClosableReentrantLock extends ReentrantLock {
    public AutoCloseable a() {
        lock();
        return this::unlock;
    }
}
