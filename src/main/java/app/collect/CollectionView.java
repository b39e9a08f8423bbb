/*
 * Presents a MapCollections container as a Set, holding no copy: size, lookup, removal and
 * clearing call straight into the container's index methods. Iteration works by position through
 * ViewIterator, which ValuesView also uses with its own kind. Removing through an iterator shifts
 * later elements down one index, and the iterator steps back to match.
 */
package app.collect;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * The entry set (type 0) or key set (type 1) of a {@link MapCollections} container. Reads and
 * removals write through; adding is not supported.
 */
public final class CollectionView extends AbstractSet {

    public final MapCollections collections;
    public final int type;

    public CollectionView(MapCollections collections, int type) {
        this.collections = collections;
        this.type = type;
    }

    @Override
    public final Iterator iterator() {
        // Translates the view type into an iterator kind: type 0 becomes kind 2 so entries come
        // out, any other type becomes kind 0 so keys come out.
        return new ViewIterator(this.collections, this.type == 0 ? 2 : 0);
    }

    @Override
    public final int size() {
        return this.collections.getSize();
    }

    @Override
    public final boolean contains(Object element) {
        // For the key set, membership is a plain key lookup.
        if (this.type != 0) {
            return this.collections.indexOfKey(element) >= 0;
        }
        if (!(element instanceof Map.Entry)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) element;
        int index = this.collections.indexOfKey(entry.getKey());
        // An entry matches only if its key is present and the stored value equals its value, with
        // null equal to null through Objects.equals.
        return index >= 0 && Objects.equals(this.collections.getEntry(index, 1), entry.getValue());
    }

    @Override
    public final boolean remove(Object element) {
        if (!contains(element)) {
            return false;
        }
        // contains has already passed, so for the entry view the cast to Map.Entry succeeds and
        // indexOfKey is non-negative.
        this.collections.removeAt(this.collections.indexOfKey(this.type == 0 ? ((Map.Entry) element).getKey() : element));
        return true;
    }

    @Override
    public final void clear() {
        this.collections.clearContainer();
    }

    /**
     * Walks the container by index: kind 0 yields keys, 1 values, 2 entries. remove() deletes the
     * last returned element from the container.
     */
    static final class ViewIterator implements Iterator {

        final MapCollections collections;
        final int kind;
        int index;
        boolean canRemove;

        ViewIterator(MapCollections collections, int kind) {
            this.collections = collections;
            this.kind = kind;
        }

        @Override
        public boolean hasNext() {
            return this.index < this.collections.getSize();
        }

        @Override
        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            // Post-increment: i is the element returned now, and index already points past it.
            int i = this.index++;
            this.canRemove = true;
            // Kinds 0 and 1 use getEntry's column argument to fetch the key or the value directly.
            if (this.kind < 2) {
                return this.collections.getEntry(i, this.kind);
            }
            final Map map = this.collections.getMap();
            // setValue writes through to the map; the key is already there, so put only replaces.
            return new AbstractMap.SimpleEntry(this.collections.getEntry(i, 0), this.collections.getEntry(i, 1)) {
                @Override
                public Object setValue(Object value) {
                    map.put(getKey(), value);
                    return super.setValue(value);
                }
            };
        }

        @Override
        public void remove() {
            if (!this.canRemove) {
                throw new IllegalStateException();
            }
            // Steps back onto the removed slot, so the element that shifted into it comes next;
            // e.g. after next() returned index 2, index is 3, removeAt(2) runs and index becomes
            // 2.
            this.collections.removeAt(--this.index);
            // A second remove with no next() in between throws IllegalStateException.
            this.canRemove = false;
        }
    }
}
