// Stand-in for AndroidX lifecycle's ProcessLifecycleOwner (androidx.lifecycle).
package androidx.lifecycle;

public class ProcessLifecycleOwner {
    public static final ProcessLifecycleOwner i = new ProcessLifecycleOwner();

    public final q_2 f = new q_2();
}
