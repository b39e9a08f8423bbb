// Stand-in for AndroidX savedstate's SavedStateRegistryOwner (androidx.savedstate).
package androidx.savedstate;

import androidx.lifecycle.n_2;

public interface d_2 extends n_2 {
}
