// Stand-in for AndroidX savedstate's registry lifecycle observer (androidx.savedstate).
package androidx.savedstate;

public final class SavedStateRegistry$1 {
    public SavedStateRegistry$1(b_2 registry) {
    }
}
