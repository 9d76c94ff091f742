/*
 * Size-bounded cache that evicts the least recently used entries once the summed item sizes exceed
 * maxSize. Subclasses may weigh items through getItemSize and observe removals through
 * onItemEvicted, while size holds the running total.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<T, Y> {
    // access-ordered, so iteration starts at the least recently used entry
    private final LinkedHashMap<T, Y> cache = new LinkedHashMap<>(100, 0.75f, true);
    private int size = 0;
    private int maxSize;

    public LruCache(int i) {
        this.maxSize = i;
    }

    protected int getItemSize(Y y) {
        return 1;
    }

    protected void onItemEvicted(T key, Y item) {
    }

    public int getSize() {
        return this.size;
    }

    public Y get(T key) {
        return this.cache.get(key);
    }

    public Y remove(T key) {
        Y remove;
        remove = this.cache.remove(key);
        if (remove != null) {
            this.size -= getItemSize(remove);
        }
        return remove;
    }

    public void clearAll() {
        trimToSize(0);
    }

    /**
     * An item whose size is at least maxSize is not stored but is reported through onItemEvicted.
     * Example with maxSize 3 and unit sizes: a fourth key pushes size to 4, and trimming removes
     * the least recently touched entry.
     */
    public Y put(T key, Y value) {
        if (getItemSize(value) >= this.maxSize) {
            onItemEvicted(key, value);
            return null;
        }
        Y put = this.cache.put(key, value);
        if (value != null) {
            this.size += getItemSize(value);
        }
        if (put != null) {
            this.size -= getItemSize(put);
        }
        trimToSize(this.maxSize);
        return put;
    }

    protected void trimToSize(int i) {
        Map.Entry<T, Y> next;
        while (this.size > i) {
            // A fresh iterator is taken on each pass, because removing through the map invalidates
            // the previous one.
            Iterator<Map.Entry<T, Y>> it = this.cache.entrySet().iterator();
            next = it.next();
            Y value = next.getValue();
            this.size -= getItemSize(value);
            T key = next.getKey();
            this.cache.remove(key);
            onItemEvicted(key, value);
        }
    }
}
