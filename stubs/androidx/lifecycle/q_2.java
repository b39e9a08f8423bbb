// Stand-in for AndroidX lifecycle's LifecycleRegistry (androidx.lifecycle).
package androidx.lifecycle;

import collection.IterableMap;

public class q_2 extends i_2 {
    // Observers, each with the state it was added in.
    public final IterableMap a = new IterableMap();
    public volatile h_2 b = h_2.INITIALIZED;

    @Override
    public void a(Object observer) {
        a.put(observer, b);
    }
}
