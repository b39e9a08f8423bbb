/*
 * Stores a set as two parallel arrays: element hash codes sorted for binary search, and the
 * elements themselves at the same indexes, with null stored under hash 0. Arrays of capacity 4 and
 * 8 are recycled through two static chains shared by all instances under the class lock.
 * allocArrays takes from these chains and freeArrays returns to them, and each chain holds at most
 * 10 arrays. Iteration goes through a MapCollections helper of type 1.
 */
package app.collect;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class ArraySet implements Collection, Set {

  /**
   * Shared by every empty instance, so an empty set allocates nothing.
   */
  public static final int[] EMPTY_HASHES = new int[0];
  public static final Object[] EMPTY_OBJECTS = new Object[0];

  /**
   * Head of a chain of recycled length-4 arrays. Slot 0 of each cached array links to the next
   * one, and slot 1 holds its hash array.
   */
  public static Object[] smallCache;
  /**
   * Number of arrays in smallCache, capped at 10 by freeArrays.
   */
  public static int smallCacheSize;
  /**
   * Head of the same kind of chain for length-8 arrays.
   */
  public static Object[] bigCache;
  public static int bigCacheSize;

  /**
   * Kept in the order binarySearch expects, and the element at each index of array has the hash at
   * that same index.
   */
  public int[] hashes;
  public Object[] array;
  /**
   * Number of live entries; the arrays may be longer.
   */
  public int size;
  public MapCollections collections;

  public ArraySet(int capacity) {
    if (capacity == 0) {
      this.hashes = EMPTY_HASHES;
      this.array = EMPTY_OBJECTS;
    } else {
      allocArrays(capacity);
    }
    this.size = 0;
  }

  /**
   * Only arrays of length 4 or 8 are cached, and others are left to the garbage collector. A
   * cached array becomes a chain node: slot 0 points at the previous head, slot 1 keeps the hash
   * array, and slots 2 to size-1 are cleared so old elements are not retained.
   */
  public static void freeArrays(int[] oldHashes, Object[] oldArray, int size) {
    if (oldHashes.length == 8) {
      synchronized (ArraySet.class) {
        // Once 10 arrays are cached, further ones are dropped.
        if (bigCacheSize < 10) {
          oldArray[0] = bigCache;
          oldArray[1] = oldHashes;
          for (int i = size - 1; i >= 2; i--) {
            oldArray[i] = null;
          }
          bigCache = oldArray;
          bigCacheSize++;
        }
      }
    } else if (oldHashes.length == 4) {
      synchronized (ArraySet.class) {
        if (smallCacheSize < 10) {
          oldArray[0] = smallCache;
          oldArray[1] = oldHashes;
          for (int i = size - 1; i >= 2; i--) {
            oldArray[i] = null;
          }
          smallCache = oldArray;
          smallCacheSize++;
        }
      }
    }
  }

  /**
   * For size 4 or 8 this pops a cached array when one exists, restores its hash array from slot 1
   * and clears both link slots; otherwise it allocates fresh arrays. The previous arrays are not
   * freed here, and callers pass them to freeArrays after copying.
   */
  public final void allocArrays(int size) {
    if (size == 8) {
      synchronized (ArraySet.class) {
        Object[] arr = bigCache;
        if (arr != null) {
          this.array = arr;
          bigCache = (Object[]) arr[0];
          this.hashes = (int[]) arr[1];
          arr[1] = null;
          arr[0] = null;
          bigCacheSize--;
          return;
        }
      }
    } else if (size == 4) {
      synchronized (ArraySet.class) {
        Object[] arr = smallCache;
        if (arr != null) {
          this.array = arr;
          smallCache = (Object[]) arr[0];
          this.hashes = (int[]) arr[1];
          arr[1] = null;
          arr[0] = null;
          smallCacheSize--;
          return;
        }
      }
    }
    this.hashes = new int[size];
    this.array = new Object[size];
  }

  @Override
  public final boolean add(Object element) {
    int index;
    int hash;
    if (element == null) {
      index = indexOfNull();
      hash = 0;
    } else {
      hash = element.hashCode();
      index = indexOfKey(hash, element);
    }
    if (index >= 0) {
      return false;
    }
    int insertAt = ~index;
    int oldSize = this.size;
    int[] oldHashes = this.hashes;
    if (oldSize >= oldHashes.length) {
      // Growth rule: up to 3 entries go to capacity 4, 4 to 7 go to 8, and 8 or more grow by half,
      // so 8 becomes 12.
      int newCapacity = oldSize >= 8 ? (oldSize >> 1) + oldSize : (oldSize >= 4 ? 8 : 4);
      Object[] oldArray = this.array;
      allocArrays(newCapacity);
      if (this.hashes.length > 0) {
        System.arraycopy(oldHashes, 0, this.hashes, 0, oldHashes.length);
        System.arraycopy(oldArray, 0, this.array, 0, oldArray.length);
      }
      // The old arrays go back to the caches only after their contents were copied out.
      freeArrays(oldHashes, oldArray, this.size);
    }
    // Shifts the tail right by one to open the slot and keep the hashes sorted.
    if (insertAt < this.size) {
      System.arraycopy(this.hashes, insertAt, this.hashes, insertAt + 1, this.size - insertAt);
      System.arraycopy(this.array, insertAt, this.array, insertAt + 1, this.size - insertAt);
    }
    this.hashes[insertAt] = hash;
    this.array[insertAt] = element;
    this.size++;
    return true;
  }

  @Override
  public final boolean addAll(Collection elements) {
    // Pre-sizes as if every incoming element were new, then adds one by one. It returns true if at
    // least one element was actually added.
    int newSize = this.size + elements.size();
    int[] oldHashes = this.hashes;
    boolean changed = false;
    if (oldHashes.length < newSize) {
      Object[] oldArray = this.array;
      allocArrays(newSize);
      if (this.size > 0) {
        System.arraycopy(oldHashes, 0, this.hashes, 0, this.size);
        System.arraycopy(oldArray, 0, this.array, 0, this.size);
      }
      freeArrays(oldHashes, oldArray, this.size);
    }
    for (Object element : elements) {
      changed |= add(element);
    }
    return changed;
  }

  @Override
  public final void clear() {
    if (this.size != 0) {
      freeArrays(this.hashes, this.array, this.size);
      this.hashes = EMPTY_HASHES;
      this.array = EMPTY_OBJECTS;
      this.size = 0;
    }
  }

  @Override
  public final boolean contains(Object element) {
    int index = element == null ? indexOfNull() : indexOfKey(element.hashCode(), element);
    return index >= 0;
  }

  @Override
  public final boolean containsAll(Collection elements) {
    for (Object element : elements) {
      if (!contains(element)) {
        return false;
      }
    }
    return true;
  }

  /**
   * The binary search lands on some slot with the matching hash, then the method scans forward and
   * backward through neighbouring equal hashes, because different elements can share a hash. If
   * none is equal, it returns the complement of the slot just past the forward run, so add places
   * the new element after its hash peers.
   */
  public final int indexOfKey(int hash, Object element) {
    int size = this.size;
    if (size == 0) {
      return -1;
    }
    int index = ContainerHelpers.binarySearch(size, hash, this.hashes);
    // A negative result already encodes the insertion point.
    if (index < 0 || element.equals(this.array[index])) {
      return index;
    }
    int res = index + 1;
    while (res < size && this.hashes[res] == hash) {
      if (element.equals(this.array[res])) {
        return res;
      }
      res++;
    }
    int i = index - 1;
    while (i >= 0 && this.hashes[i] == hash) {
      if (element.equals(this.array[i])) {
        return i;
      }
      i--;
    }
    return ~res;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Set)) {
      return false;
    }
    Set set = (Set) obj;
    if (this.size != set.size()) {
      return false;
    }
    int i = 0;
    while (i < this.size) {
      try {
        if (!set.contains(this.array[i])) {
          return false;
        }
        i++;
      } catch (NullPointerException | ClassCastException unused) {
        return false;
      }
    }
    return true;
  }

  /**
   * Same search as indexOfKey with hash 0, matching by identity with null, since null is stored
   * under hash 0.
   */
  public final int indexOfNull() {
    int size = this.size;
    if (size == 0) {
      return -1;
    }
    int index = ContainerHelpers.binarySearch(size, 0, this.hashes);
    if (index < 0 || this.array[index] == null) {
      return index;
    }
    int i = index + 1;
    while (i < size && this.hashes[i] == 0) {
      if (this.array[i] == null) {
        return i;
      }
      i++;
    }
    int i2 = index - 1;
    while (i2 >= 0 && this.hashes[i2] == 0) {
      if (this.array[i2] == null) {
        return i2;
      }
      i2--;
    }
    return ~i;
  }

  /**
   * Removing the last remaining element returns the arrays to the caches and switches to the
   * shared empty arrays.
   */
  public final void removeAt(int index) {
    Object[] oldArray = this.array;
    Object oldArr = oldArray[index];
    int size = this.size;
    if (size <= 1) {
      freeArrays(this.hashes, oldArray, size);
      this.hashes = EMPTY_HASHES;
      this.array = EMPTY_OBJECTS;
      this.size = 0;
      return;
    }
    int[] oldHashes = this.hashes;
    int newCapacity = 8;
    // Shrink the backing arrays only when they are mostly empty.
    if (oldHashes.length <= 8 || this.size >= oldHashes.length / 3) {
      // In-place path: closes the gap by shifting the tail left and clears the freed last slot.
      this.size--;
      if (index < this.size) {
        System.arraycopy(oldHashes, index + 1, oldHashes, index, this.size - index);
        System.arraycopy(this.array, index + 1, this.array, index, this.size - index);
      }
      this.array[this.size] = null;
      return;
    }
    // Shrunk capacity is 8, or 1.5 times the old size when more than 8 entries remain. For
    // example, 12 entries in a 48-slot array give 18 slots.
    if (this.size > 8) {
      newCapacity = size + (size >> 1);
    }
    allocArrays(newCapacity);
    this.size--;
    // Copies the entries before and after index from the old arrays into the new ones, skipping
    // the removed one.
    if (index > 0) {
      System.arraycopy(oldHashes, 0, this.hashes, 0, index);
      System.arraycopy(oldArray, 0, this.array, 0, index);
    }
    if (index < this.size) {
      System.arraycopy(oldHashes, index + 1, this.hashes, index, this.size - index);
      System.arraycopy(oldArray, index + 1, this.array, index, this.size - index);
    }
  }

  @Override
  public final int hashCode() {
    int result = 0;

    for (int i = 0; i < this.size; i++) {
      result += this.hashes[i];
    }

    return result;
  }

  @Override
  public final boolean isEmpty() {
    return this.size <= 0;
  }

  @Override
  public final Iterator iterator() {
    if (this.collections == null) {
      this.collections = new MapCollections(this, 1);
    }
    MapCollections mc = this.collections;
    if (mc.keySetCache == null) {
      mc.keySetCache = new CollectionView(mc, 1);
    }
    return mc.keySetCache.iterator();
  }

  @Override
  public final boolean remove(Object element) {
    int index = element == null ? indexOfNull() : indexOfKey(element.hashCode(), element);
    if (index >= 0) {
      removeAt(index);
      return true;
    }
    return false;
  }

  @Override
  public final boolean removeAll(Collection elements) {
    boolean changed = false;
    for (Object element : elements) {
      changed = remove(element) | changed;
    }
    return changed;
  }

  @Override
  public final boolean retainAll(Collection elements) {
    boolean changed = false;
    // Walks backward so that removing index i does not shift the indexes still to be visited.
    for (int i = this.size - 1; i >= 0; i--) {
      if (!elements.contains(this.array[i])) {
        removeAt(i);
        changed = true;
      }
    }
    return changed;
  }

  @Override
  public final int size() {
    return this.size;
  }

  @Override
  public final Object[] toArray() {
    Object[] result = new Object[this.size];
    System.arraycopy(this.array, 0, result, 0, this.size);
    return result;
  }

  @Override
  public final String toString() {
    if (isEmpty()) {
      return "{}";
    }
    // The initial capacity guesses 14 characters per element, and the builder grows if needed.
    StringBuilder sb = new StringBuilder(this.size * 14);
    sb.append('{');
    for (int i = 0; i < this.size; i++) {
      if (i > 0) {
        sb.append(", ");
      }
      Object element = this.array[i];
      // A set that contains itself prints a placeholder instead of recursing forever.
      if (element != this) {
        sb.append(element);
      } else {
        sb.append("(this Set)");
      }
    }
    sb.append('}');
    return sb.toString();
  }

  @Override
  public final Object[] toArray(Object[] array) {
    // A too-small array is replaced by a new one of the same component type, and a larger one gets
    // null right after the last element.
    if (array.length < this.size) {
      array = (Object[]) Array.newInstance(array.getClass().getComponentType(), this.size);
    }
    System.arraycopy(this.array, 0, array, 0, this.size);
    if (array.length > this.size) {
      array[this.size] = null;
    }
    return array;
  }
}
