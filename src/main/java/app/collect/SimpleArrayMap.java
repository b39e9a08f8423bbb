/*
 * Stores a map in two parallel arrays instead of hash buckets. Lookups binary-search the sorted
 * hash array and then scan neighbours with the same hash; inserts and removals shift the tail with
 * System.arraycopy. put grows the arrays and removeAt may shrink them, while freeArrays, called
 * when old arrays are dropped on clear, growth or emptying, does nothing. equals, hashCode and
 * toString follow java.util.Map, so the class compares with any Map.
 */
package app.collect;

import java.util.Map;
import java.util.Objects;

/**
 * Keys are kept sorted by hash in hashes; array holds key and value of entry i at 2i and 2i + 1.
 */
public class SimpleArrayMap {

    /**
     * Sorted ascending; the length is the capacity, and only the first size slots are live.
     */
    public int[] hashes;
    /**
     * Twice the capacity in length; slots from 2 * size on hold no entries.
     */
    public Object[] array;
    public int size;

    public SimpleArrayMap() {
        this.hashes = ContainerHelpers.EMPTY_INTS;
        this.array = ContainerHelpers.EMPTY_OBJECTS;
    }

    public SimpleArrayMap(int capacity) {
        if (capacity == 0) {
            this.hashes = ContainerHelpers.EMPTY_INTS;
            this.array = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            // Only the capacity is set; size stays 0.
            allocArrays(capacity);
        }
    }

    /** Arrays are not pooled here, so the old ones are simply left to the garbage collector. */
    public static void freeArrays(int[] oldHashes, Object[] oldArray, int size) {
    }

    public final void allocArrays(int size) {
        this.hashes = new int[size];
        // Two slots per entry, so a capacity of 4 gives 8 slots.
        this.array = new Object[size << 1];
    }

    /**
     * As in ArraySet: the run of equal hashes is scanned right, then left, and a miss returns the
     * complement of the slot past the run. null keys have hash 0.
     */
    public final int indexOfKey(Object key) {
        int hash = key == null ? 0 : key.hashCode();
        int size = this.size;
        // An empty map answers -1 without searching, which is ~0, the insertion point 0.
        if (size == 0) {
            return -1;
        }
        int index = ContainerHelpers.binarySearch(size, hash, this.hashes);
        // A negative search result means the hash is absent and already encodes the insertion
        // point; a key equal at the found index is returned at once.
        if (index < 0 || Objects.equals(key, this.array[index << 1])) {
            return index;
        }
        // binarySearch may land anywhere inside a run of equal hashes, so the scan goes right and
        // then left looking for the equal key.
        int end = index + 1;
        while (end < size && this.hashes[end] == hash) {
            if (Objects.equals(key, this.array[end << 1])) {
                return end;
            }
            end++;
        }
        for (int i = index - 1; i >= 0 && this.hashes[i] == hash; i--) {
            if (Objects.equals(key, this.array[i << 1])) {
                return i;
            }
        }
        // On a miss the new key goes just past the run; e.g. hashes [3,5,5,9], a new key of hash 5
        // found at 1, scan stops at 3, returns ~3.
        return ~end;
    }

    public final int indexOfValue(Object value) {
        int n = this.size << 1;
        // Linear scan over the odd slots; the entry index is the slot halved.
        for (int i = 1; i < n; i += 2) {
            if (Objects.equals(value, this.array[i])) {
                return i >> 1;
            }
        }
        return -1;
    }

    public void clear() {
        if (this.size != 0) {
            freeArrays(this.hashes, this.array, this.size);
            this.hashes = ContainerHelpers.EMPTY_INTS;
            this.array = ContainerHelpers.EMPTY_OBJECTS;
            this.size = 0;
        }
    }

    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    public Object get(Object key) {
        int index = indexOfKey(key);
        // A missing key and a key mapped to null both give null; containsKey tells them apart.
        return index >= 0 ? this.array[(index << 1) + 1] : null;
    }

    public boolean isEmpty() {
        return this.size <= 0;
    }

    public Object put(Object key, Object value) {
        int index = indexOfKey(key);
        // An existing key keeps its slot and hash; only the value is replaced.
        if (index >= 0) {
            int valueSlot = (index << 1) + 1;
            Object old = this.array[valueSlot];
            this.array[valueSlot] = value;
            return old;
        }
        // Decodes the insertion point that indexOfKey returned.
        index = ~index;
        int size = this.size;
        // Full arrays are replaced by larger ones before the shift; e.g. a full map of 8 grows to
        // 12, and one of 12 grows to 18.
        if (size >= this.hashes.length) {
            // Grows like ArraySet: 4, then 8, then by half.
            int newCapacity = size >= 8 ? size + (size >> 1) : (size >= 4 ? 8 : 4);
            int[] oldHashes = this.hashes;
            Object[] oldArray = this.array;
            allocArrays(newCapacity);
            System.arraycopy(oldHashes, 0, this.hashes, 0, size);
            System.arraycopy(oldArray, 0, this.array, 0, size << 1);
            freeArrays(oldHashes, oldArray, size);
        }
        // Opens a gap at index by moving later hashes one slot and later key/value pairs two slots
        // right.
        if (index < size) {
            System.arraycopy(this.hashes, index, this.hashes, index + 1, size - index);
            System.arraycopy(this.array, index << 1, this.array, (index + 1) << 1, (size - index) << 1);
        }
        // The stored hash must match what indexOfKey computes, 0 for null, or later lookups miss.
        this.hashes[index] = key == null ? 0 : key.hashCode();
        this.array[index << 1] = key;
        this.array[(index << 1) + 1] = value;
        // A new key returns null, the same as a put over an existing null value.
        this.size++;
        return null;
    }

    public Object remove(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? removeAt(index) : null;
    }

    /** Returns the removed value. Mostly empty arrays above capacity 8 shrink as in ArraySet. */
    public Object removeAt(int index) {
        Object old = this.array[(index << 1) + 1];
        int size = this.size;
        // Removing the last entry drops back to the shared empty arrays.
        if (size <= 1) {
            freeArrays(this.hashes, this.array, size);
            this.hashes = ContainerHelpers.EMPTY_INTS;
            this.array = ContainerHelpers.EMPTY_OBJECTS;
            this.size = 0;
            return old;
        }
        int newSize = size - 1;
        int[] oldHashes = this.hashes;
        Object[] oldArray = this.array;
        // Shrinks when the capacity exceeds 8 and fewer than a third of it is used; e.g. capacity
        // 30 with 9 entries reallocates to 13 (9 + 4).
        if (oldHashes.length > 8 && size < oldHashes.length / 3) {
            allocArrays(size > 8 ? size + (size >> 1) : 8);
            // Only the part before index is copied here; the part after it is moved by the shift
            // below into whichever arrays are now current.
            System.arraycopy(oldHashes, 0, this.hashes, 0, index);
            System.arraycopy(oldArray, 0, this.array, 0, index << 1);
        }
        if (index < newSize) {
            // Copies from the old arrays, which are the current ones when no shrink happened;
            // arraycopy handles the overlap within one array.
            System.arraycopy(oldHashes, index + 1, this.hashes, index, newSize - index);
            System.arraycopy(oldArray, (index + 1) << 1, this.array, index << 1, (newSize - index) << 1);
        }
        // Without a reallocation, the vacated last pair is nulled so the map keeps no stale
        // references.
        if (this.array == oldArray) {
            oldArray[newSize << 1] = null;
            oldArray[(newSize << 1) + 1] = null;
        }
        this.size = newSize;
        return old;
    }

    public int size() {
        return this.size;
    }

    /** Follows the Map contract: the same mappings, whatever the other map's class. */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Map)) {
            return false;
        }
        Map map = (Map) obj;
        if (this.size != map.size()) {
            return false;
        }
        try {
            for (int i = 0; i < this.size; i++) {
                Object key = this.array[i << 1];
                Object value = this.array[(i << 1) + 1];
                Object other = map.get(key);
                // A null value matches only when the other map also has the key, since get alone
                // cannot tell an absent key from a null value.
                if (value == null ? other != null || !map.containsKey(key) : !value.equals(other)) {
                    return false;
                }
            }
        } catch (NullPointerException | ClassCastException unused) {
            return false;
        }
        return true;
    }

    // The sum of the entries' key hash ^ value hash, as Map.hashCode requires.
    @Override
    public int hashCode() {
        int result = 0;
        for (int i = 0; i < this.size; i++) {
            Object value = this.array[(i << 1) + 1];
            // hashes[i] is the key's hash code, 0 for null, so it stands in for the key hash.
            result += this.hashes[i] ^ (value == null ? 0 : value.hashCode());
        }
        return result;
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder(this.size * 28);
        sb.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            Object key = this.array[i << 1];
            Object value = this.array[(i << 1) + 1];
            // A key or value that is this map itself prints as (this Map) instead of recursing.
            sb.append(key != this ? key : "(this Map)").append('=').append(value != this ? value : "(this Map)");
        }
        sb.append('}');
        return sb.toString();
    }
}
