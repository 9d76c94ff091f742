package unnamed;

import java.util.HashSet;

/**
 * A plain hash set.
 */
public class SimpleSet<E> extends HashSet<E> {
}
