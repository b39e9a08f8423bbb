// Stand-in for AndroidX savedstate's SavedStateRegistryOwner (androidx.savedstate).
package androidx.savedstate;

import androidx.lifecycle.LifecycleOwner;

public interface SavedStateRegistryOwner extends LifecycleOwner {
}
