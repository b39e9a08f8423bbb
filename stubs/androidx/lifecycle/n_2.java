// Stand-in for AndroidX lifecycle's LifecycleOwner (androidx.lifecycle).
package androidx.lifecycle;

public interface n_2 {
    i_2 getLifecycle();
}
