package androidx.savedstate;

import android.os.Bundle;

import androidx.arch.core.internal.SafeIterableMap;

/**
 * Field restored is set once restore has run, and a second restore then throws.
 */
public final class SavedStateRegistry {
    public SafeIterableMap components;
    public Bundle restoredState;
    public boolean restored;
}
