package androidx.savedstate;

import android.os.Bundle;

import androidx.lifecycle.h_2;
import androidx.lifecycle.i_2;
import androidx.lifecycle.n_2;
import androidx.lifecycle.q_2;

import collection.IterableMap;
import collection.IterableMapIterator;

import java.util.Map;

public final class c_2 {

    public final Object a;
    public final b_2 b;

    /**
     * The owner is kept as Object and cast to n_2 and d_2 when restoring.
     */
    public c_2(d_2 owner) {
        this.a = owner;
        b_2 registryState = new b_2();
        registryState.a = new IterableMap();
        this.b = registryState;
    }

    /**
     * Must run while the owner's lifecycle is still INITIALIZED. Any later state throws before an
     * observer is added.
     */
    public final void a(Bundle bundle) {
        i_2 lifecycle = ((n_2) this.a).getLifecycle();
        if (((q_2) lifecycle).b != h_2.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }
        lifecycle.a(new Recreator((d_2) this.a));
        b_2 registryState = this.b;
        if (registryState.c) {
            throw new IllegalStateException("SavedStateRegistry was already restored.");
        }
        // A null bundle leaves no restored state but still marks the registry as restored.
        if (bundle != null) {
            registryState.b = bundle.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
        }
        lifecycle.a(new SavedStateRegistry$1(registryState));
        registryState.c = true;
    }

    public final void b(Bundle bundle) {
        b_2 registryState = this.b;
        Bundle bundle2 = new Bundle();
        Bundle bundle3 = registryState.b;
        // Restored entries are copied first, so they are kept even if no component writes them
        // again.
        if (bundle3 != null) {
            bundle2.putAll(bundle3);
        }
        IterableMap components = registryState.a;
        IterableMapIterator iterator = new IterableMapIterator(components);
        components.iterators.put(iterator, Boolean.FALSE);
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            value.getClass();
            throw new ClassCastException();
        }
        // Written under the same key that a() reads back on restore.
        bundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", bundle2);
    }
}
