// Stand-in for AndroidX savedstate's registry lifecycle observer (androidx.savedstate).
package androidx.savedstate;

import androidx.lifecycle.LifecycleObserver;

public final class SavedStateRegistry$1 implements LifecycleObserver {
    public SavedStateRegistry$1(SavedStateRegistry registry) {
    }
}
