// Stand-in for the crash-reporting SDK's root views spy (io.sentry): a installed, b its lock,
// d the views.
package io.sentry.android.replay;

import io.sentry.util.AutoClosableReentrantLock;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class t_2 {
    public final AtomicBoolean a = new AtomicBoolean();
    public final AutoClosableReentrantLock b = new AutoClosableReentrantLock();
    public final ArrayList<Object> d = new ArrayList<>();
}
