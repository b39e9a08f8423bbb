package androidx.savedstate;

import android.os.Bundle;

import collection.IterableMap;

/**
 * Field c is set once restore has run, and a second restore then throws.
 */
public final class b_2 {
    public IterableMap a;
    public Bundle b;
    public boolean c;
}
