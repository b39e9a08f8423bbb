// Stand-in for AndroidX savedstate's Recreator observer (androidx.savedstate).
package androidx.savedstate;

import androidx.lifecycle.LifecycleObserver;

public final class Recreator implements LifecycleObserver {
    public Recreator(SavedStateRegistryOwner owner) {
    }
}
