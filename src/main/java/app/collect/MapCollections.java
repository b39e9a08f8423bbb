package app.collect;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Backs the collection views of an {@link ArrayMap} (type 0) or an {@link ArraySet} (any other type).
 */
public final class MapCollections {

  public final Object container;
  public final int type;
  public CollectionView entrySetCache;
  public CollectionView keySetCache;
  public ValuesView valuesCache;

  public MapCollections(Object container, int type) {
    this.type = type;
    this.container = container;
  }

  /**
   * Follows the Set contract: equal sizes and containsAll. NullPointerException or
   * ClassCastException from the other set counts as unequal.
   */
  public static boolean equalsSet(Set set, Object other) {
    if (set != other) {
      if (other instanceof Set) {
        Set<?> otherSet = (Set) other;
        try {
          if (set.size() == otherSet.size() && set.containsAll(otherSet)) {
            return true;
          }
        } catch (NullPointerException | ClassCastException unused) {
        }
      }
      return false;
    }
    return true;
  }

  /**
   * Removes through the key-set iterator, so that iterator must write through to the map. Returns
   * true only if the size changed.
   */
  public static boolean retainKeys(Map map, Collection keep) {
    int oldSize = map.size();
    Iterator it = map.keySet().iterator();
    while (it.hasNext()) {
      if (!keep.contains(it.next())) {
        it.remove();
      }
    }
    return oldSize != map.size();
  }

  public final void clearContainer() {
    switch (this.type) {
      case 0:
        ((ArrayMap) this.container).clear();
        return;
      default:
        ((ArraySet) this.container).clear();
        return;
    }
  }

  // For a map, offset 0 selects the key and 1 the value of the entry.
  public final Object getEntry(int index, int offset) {
    switch (this.type) {
      case 0:
        // Keys and values are interleaved, so entry index sits at 2 * index + offset. For example,
        // entry 3 has its key at 6 and its value at 7.
        return ((ArrayMap) this.container).array[(index << 1) + offset];
      default:
        // A set has no separate values, so the offset is ignored.
        return ((ArraySet) this.container).array[index];
    }
  }

  public final Map getMap() {
    switch (this.type) {
      case 0:
        return (ArrayMap) this.container;
      default:
        // Only a map container offers a map view. Set-backed views throw here.
        throw new UnsupportedOperationException("not a map");
    }
  }

  public final int getSize() {
    switch (this.type) {
      case 0:
        return ((ArrayMap) this.container).size;
      default:
        return ((ArraySet) this.container).size;
    }
  }

  public final int indexOfKey(Object key) {
    switch (this.type) {
      case 0:
        return ((ArrayMap) this.container).indexOfKey(key);
      default:
        ArraySet arraySet = (ArraySet) this.container;
        return key == null ? arraySet.indexOfNull() : arraySet.indexOfKey(key.hashCode(), key);
    }
  }

  public final int indexOfValue(Object value) {
    switch (this.type) {
      case 0:
        return ((ArrayMap) this.container).indexOfValue(value);
      default:
        ArraySet arraySet = (ArraySet) this.container;
        // In a set a value is its own key, so value lookup is key lookup.
        return value == null ? arraySet.indexOfNull() : arraySet.indexOfKey(value.hashCode(), value);
    }
  }

  public final void removeAt(int index) {
    switch (this.type) {
      case 0:
        ((ArrayMap) this.container).removeAt(index);
        return;
      default:
        ((ArraySet) this.container).removeAt(index);
        return;
    }
  }

  /**
   * Follows Collection.toArray(T[]): a too-small array is replaced by a new one of the same
   * component type, and a larger one gets null after the last entry. offset picks key or value.
   */
  public final Object[] toArray(Object[] array, int offset) {
    int size = getSize();
    if (array.length < size) {
      array = (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
    }
    for (int i = 0; i < size; i++) {
      array[i] = getEntry(i, offset);
    }
    if (array.length > size) {
      array[size] = null;
    }
    return array;
  }
}
