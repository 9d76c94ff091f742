/*
 * Holds one shared ListenerRegistry, created on first request with double-checked locking on a
 * volatile field. It keeps a set of LabelProvider objects that callers read through an
 * unmodifiable view.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Lazily created, thread-safe singleton that holds a set of {@link LabelProvider}s.
 */
public class ListenerRegistry {
    private static volatile ListenerRegistry instance;

    private final Set<LabelProvider> listeners = new HashSet<>();

    ListenerRegistry() {
    }

    public static ListenerRegistry getInstance() {
        ListenerRegistry result = instance;
        // The first read happens without a lock, and the second check inside the lock stops two
        // threads from each creating an instance.
        if (result == null) {
            synchronized (ListenerRegistry.class) {
                result = instance;
                if (result == null) {
                    instance = result = new ListenerRegistry();
                }
            }
        }
        return result;
    }

    Set<LabelProvider> getListeners() {
        synchronized (listeners) {
            // The returned set is a view of the live set, not a copy, so later changes to the set
            // show through it.
            return Collections.unmodifiableSet(listeners);
        }
    }
}
