// Stand-in for AndroidX lifecycle's Lifecycle.State (androidx.lifecycle).
package androidx.lifecycle;

public enum h_2 {
    INITIALIZED
}
