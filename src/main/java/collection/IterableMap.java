// An insertion-ordered map whose iterators survive removal while they walk it.
package collection;

import java.util.LinkedHashMap;
import java.util.WeakHashMap;

public class IterableMap extends LinkedHashMap<Object, Object> {
    // The iterators open over this map, as their users register them.
    public final WeakHashMap<IterableMapIterator, Boolean> iterators = new WeakHashMap<>();

    // remove
    public Object b(Object key) {
        return remove(key);
    }
}
