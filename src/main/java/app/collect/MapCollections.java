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

  public MapCollections(Object obj, int i) {
    this.type = i;
    this.container = obj;
  }

  /**
   * Follows the Set contract: equal sizes and containsAll. NullPointerException or
   * ClassCastException from the other set counts as unequal.
   */
  public static boolean equalsSet(Set set, Object obj) {
    if (set != obj) {
      if (obj instanceof Set) {
        Set<?> set2 = (Set) obj;
        try {
          if (set.size() == set2.size() && set.containsAll(set2)) {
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
  public static boolean retainKeys(Map map, Collection collection) {
    int size = map.size();
    Iterator it = map.keySet().iterator();
    while (it.hasNext()) {
      if (!collection.contains(it.next())) {
        it.remove();
      }
    }
    return size != map.size();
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
  public final Object getEntry(int i, int i2) {
    switch (this.type) {
      case 0:
        // Keys and values are interleaved, so entry i sits at 2i + offset. For example, entry 3
        // has its key at 6 and its value at 7.
        return ((ArrayMap) this.container).array[(i << 1) + i2];
      default:
        // A set has no separate values, so the offset is ignored.
        return ((ArraySet) this.container).array[i];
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

  public final int indexOfKey(Object obj) {
    switch (this.type) {
      case 0:
        return ((ArrayMap) this.container).indexOfKey(obj);
      default:
        ArraySet arraySet = (ArraySet) this.container;
        return obj == null ? arraySet.indexOfNull() : arraySet.indexOfKey(obj.hashCode(), obj);
    }
  }

  public final int indexOfValue(Object obj) {
    switch (this.type) {
      case 0:
        return ((ArrayMap) this.container).indexOfValue(obj);
      default:
        ArraySet arraySet = (ArraySet) this.container;
        // In a set a value is its own key, so value lookup is key lookup.
        return obj == null ? arraySet.indexOfNull() : arraySet.indexOfKey(obj.hashCode(), obj);
    }
  }

  public final void removeAt(int i) {
    switch (this.type) {
      case 0:
        ((ArrayMap) this.container).removeAt(i);
        return;
      default:
        ((ArraySet) this.container).removeAt(i);
        return;
    }
  }

  /**
   * Follows Collection.toArray(T[]): a too-small array is replaced by a new one of the same
   * component type, and a larger one gets null after the last entry. i picks key or value.
   */
  public final Object[] toArray(Object[] objArr, int i) {
    int size2 = getSize();
    if (objArr.length < size2) {
      objArr = (Object[]) Array.newInstance(objArr.getClass().getComponentType(), size2);
    }
    for (int i2 = 0; i2 < size2; i2++) {
      objArr[i2] = getEntry(i2, i);
    }
    if (objArr.length > size2) {
      objArr[size2] = null;
    }
    return objArr;
  }
}
