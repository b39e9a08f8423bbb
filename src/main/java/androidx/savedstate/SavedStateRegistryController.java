/*
 * Restores and saves a SavedStateRegistry's state through its owner's lifecycle. performRestore
 * must run once, while the lifecycle is still INITIALIZED: it adds a Recreator and a registry
 * observer, reads the nested bundle under the registry key and marks the registry restored.
 * performSave builds a new bundle from the restored entries and puts it into the outgoing bundle.
 */
package androidx.savedstate;

import android.os.Bundle;

import androidx.arch.core.internal.SafeIterableMap;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.Iterator;
import java.util.Map;

public final class SavedStateRegistryController {

    public final Object owner;
    public final SavedStateRegistry registry;

    /**
     * The owner is kept as Object and cast to LifecycleOwner and SavedStateRegistryOwner when
     * restoring.
     */
    public SavedStateRegistryController(SavedStateRegistryOwner owner) {
        this.owner = owner;
        SavedStateRegistry registryState = new SavedStateRegistry();
        registryState.components = new SafeIterableMap();
        this.registry = registryState;
    }

    public final void performRestore(Bundle bundle) {
        Lifecycle lifecycle = ((LifecycleOwner) this.owner).getLifecycle();
        // Checked before anything is registered, so a late call adds no observer and leaves
        // restored false.
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }
        lifecycle.addObserver(new Recreator((SavedStateRegistryOwner) this.owner));
        SavedStateRegistry registryState = this.registry;
        if (registryState.restored) {
            throw new IllegalStateException("SavedStateRegistry was already restored.");
        }
        // A null bundle leaves restoredState unchanged; a bundle without the key sets it to null,
        // since getBundle returns null for a missing key.
        if (bundle != null) {
            registryState.restoredState = bundle.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
        }
        lifecycle.addObserver(new SavedStateRegistry$1(registryState));
        registryState.restored = true;
    }

    public final void performSave(Bundle bundle) {
        SavedStateRegistry registryState = this.registry;
        Bundle savedState = new Bundle();
        // Restored entries are copied into a fresh bundle, so the output keeps them while
        // restoredState itself stays unchanged.
        Bundle restoredState = registryState.restoredState;
        if (restoredState != null) {
            savedState.putAll(restoredState);
        }
        SafeIterableMap components = registryState.components;
        Iterator iterator = components.iteratorWithAdditions();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Object value = entry.getValue();
            value.getClass();
            throw new ClassCastException();
        }
        // Written under the same key that performRestore reads back.
        bundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", savedState);
    }
}
