/*
 * Builds the Map interface on top of SimpleArrayMap's sorted hash array and interleaved key and
 * value array. The entry, key and value views are created lazily through one shared MapCollections
 * helper of type 0 and then cached, so repeated calls return the same view objects. putAll grows
 * the backing arrays once to fit both maps and then inserts entry by entry.
 */
package app.collect;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.Set;

/**
 * ArrayMap thuần Java
 */
public final class ArrayMap extends SimpleArrayMap implements Map {

    /**
     * Created on first use by any view method and shared by all of them; it holds the cached
     * views.
     */
    public MapCollections collectionsHelper;

    /**
     * Capacity 0 shares the empty arrays. Any other capacity allocates arrays of that size.
     */
    public ArrayMap(int capacity) {
        super(0);
        if (capacity != 0) {
            allocArrays(capacity);
        } else {
            this.hashes = ContainerHelpers.EMPTY_INTS;
            this.array = ContainerHelpers.EMPTY_OBJECTS;
        }
        this.size = 0;
    }

    @Override
    public final Set entrySet() {
        if (this.collectionsHelper == null) {
            this.collectionsHelper = new MapCollections(this, 0);
        }
        MapCollections mc = this.collectionsHelper;
        if (mc.entrySetCache == null) {
            mc.entrySetCache = new CollectionView(mc, 0);
        }
        return mc.entrySetCache;
    }

    @Override
    public final Set keySet() {
        if (this.collectionsHelper == null) {
            this.collectionsHelper = new MapCollections(this, 0);
        }
        MapCollections mc = this.collectionsHelper;
        if (mc.keySetCache == null) {
            mc.keySetCache = new CollectionView(mc, 1);
        }
        return mc.keySetCache;
    }

    @Override
    public final void putAll(Map map) {
        int oldSize = this.size;
        // This is the capacity needed if no keys overlap. For example, 3 existing plus 5 incoming
        // gives 8, and duplicate keys just leave spare slots.
        int newSize = map.size() + oldSize;
        int[] oldHashes = this.hashes;
        if (oldHashes.length < newSize) {
            Object[] oldArray = this.array;
            allocArrays(newSize);
            if (this.size > 0) {
                System.arraycopy(oldHashes, 0, this.hashes, 0, oldSize);
                // The array holds key and value pairs, so twice the entry count is copied.
                System.arraycopy(oldArray, 0, this.array, 0, oldSize << 1);
            }
            freeArrays(oldHashes, oldArray, oldSize);
        }
        // If size no longer matches the snapshot, the map was changed while it was being regrown,
        // and the insert is aborted.
        if (this.size != oldSize) {
            throw new ConcurrentModificationException();
        }
        for (Map.Entry entry : ((Map<?, ?>) map).entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public final Collection values() {
        if (this.collectionsHelper == null) {
            this.collectionsHelper = new MapCollections(this, 0);
        }
        MapCollections mc = this.collectionsHelper;
        if (mc.valuesCache == null) {
            mc.valuesCache = new ValuesView(mc);
        }
        return mc.valuesCache;
    }

    public ArrayMap() {}
}
