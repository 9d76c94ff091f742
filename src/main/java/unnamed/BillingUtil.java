/*
 * Turns a list into a map keyed by a caller-supplied function, for looking billing results up by
 * key.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers for billing results.
 */
public class BillingUtil {

    /**
     * The items keyed by key(item); a later item with the same key replaces an earlier one.
     */
    public static <K, T> Map<K, T> toMap(List<T> items, KeyFunction<T, K> key) {
        Map<K, T> map = new HashMap<>();
        for (T item : items) {
            // HashMap accepts a null key. An empty list gives an empty map.
            map.put(key.apply(item), item);
        }
        return map;
    }

    public interface KeyFunction<T, K> {
        K apply(T item);
    }
}
