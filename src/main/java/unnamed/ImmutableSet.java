/*
 * Base for read-only sets: equality follows the Set rule of equal size plus containment, a list
 * view of the elements is built once and reused, and chooseTableSize picks hash table sizes for
 * subclasses.
 */
package unnamed;

import java.util.Set;

public abstract class ImmutableSet<E> extends CollectionBase<E> implements Set<E> {

    private transient ElementList<E> asList;

    ImmutableSet() {
    }

    // Smallest power of two that keeps the load factor at or below 0.7.
    static int chooseTableSize(int i) {
        // Example: 10 gives highestOneBit(9) shifted to 16, and 16 * 0.7 = 11.2 covers 10; 12
        // fails that test and doubles to 32; inputs below 2 are treated as 2 and give 4.
        int max = Math.max(i, 2);
        if (max < 751619276) {
            int highestOneBit = Integer.highestOneBit(max - 1) << 1;
            while (((double) highestOneBit) * 0.7d < ((double) max)) {
                highestOneBit <<= 1;
            }
            return highestOneBit;
        }
        // Past the 0.7 threshold the table is capped at 2^30, and counts of 2^30 or more are
        // rejected.
        boolean z = true;
        if (max >= 1073741824) {
            z = false;
        }
        if (z) {
            return 1073741824;
        }
        throw new IllegalArgumentException("collection too large");
    }

    public ElementList<E> asList() {
        ElementList<E> list = this.asList;
        if (list != null) {
            return list;
        }
        ElementList<E> createAsList = createAsList();
        this.asList = createAsList;
        return createAsList;
    }

    ElementList<E> createAsList() {
        return ElementList.fromArray(toArray());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (this != obj) {
            if (obj instanceof Set) {
                Set set = (Set) obj;
                try {
                    if (size() != set.size() || !containsAll(set)) {
                        return false;
                    }
                    return true;
                } catch (NullPointerException | ClassCastException e) {
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return BillingUtil.hashCodeOf(this);
    }
}
