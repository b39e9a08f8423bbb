// Stand-in for AndroidX lifecycle's ProcessLifecycleOwner (androidx.lifecycle).
package androidx.lifecycle;

public class ProcessLifecycleOwner implements LifecycleOwner {
    private static final ProcessLifecycleOwner instance = new ProcessLifecycleOwner();

    /**
     * Never leaves INITIALIZED, unlike AndroidX's, which follows app activities.
     */
    private final LifecycleRegistry registry = new LifecycleRegistry();

    public static LifecycleOwner get() {
        return instance;
    }

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
