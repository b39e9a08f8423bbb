// Stand-in for AndroidX lifecycle's LifecycleRegistry (androidx.lifecycle): its observers and state.
package androidx.lifecycle;

import androidx.arch.core.internal.SafeIterableMap;

public class LifecycleRegistry extends Lifecycle {
    // Observers, each with the state it was added in.
    private final SafeIterableMap<LifecycleObserver, State> observers = new SafeIterableMap<>();
    private volatile State state = State.INITIALIZED;

    @Override
    public void addObserver(LifecycleObserver observer) {
        observers.putIfAbsent(observer, state);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return state;
    }
}
