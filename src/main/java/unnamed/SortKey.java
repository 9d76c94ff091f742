/*
 * Treats every SortKey as equal, because compareTo returns 0 for any argument.
 */
package unnamed;

final class SortKey implements Comparable<SortKey> {
    @Override
    public int compareTo(SortKey other) {
        return 0;
    }
}
