// Stand-in for AndroidX savedstate's Recreator observer (androidx.savedstate).
package androidx.savedstate;

public final class Recreator {
    public Recreator(d_2 owner) {
    }
}
