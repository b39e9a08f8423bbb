/*
 * Gives the values of a MapCollections container as a Collection, reusing CollectionView's
 * positional iterator with kind 1. Lookups scan values linearly through indexOfValue, and remove
 * deletes the entry at the index it finds.
 */
package app.collect;

import java.util.AbstractCollection;
import java.util.Iterator;

/** The values of an {@link ArrayMap}. Reads and removals write through; adding is not supported. */
public final class ValuesView extends AbstractCollection {

    public final MapCollections collections;

    public ValuesView(MapCollections collections) {
        this.collections = collections;
    }

    @Override
    public final Iterator iterator() {
        return new CollectionView.ViewIterator(this.collections, 1);
    }

    @Override
    public final int size() {
        return this.collections.getSize();
    }

    @Override
    public final boolean contains(Object value) {
        return this.collections.indexOfValue(value) >= 0;
    }

    @Override
    public final boolean remove(Object value) {
        int index = this.collections.indexOfValue(value);
        if (index < 0) {
            return false;
        }
        // The whole entry goes, key included.
        this.collections.removeAt(index);
        return true;
    }

    @Override
    public final void clear() {
        this.collections.clearContainer();
    }
}
