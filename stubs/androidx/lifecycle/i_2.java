// Stand-in for AndroidX lifecycle's Lifecycle (androidx.lifecycle).
package androidx.lifecycle;

public abstract class i_2 {
    // addObserver
    public abstract void a(Object observer);
}
