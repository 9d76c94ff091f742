package unnamed;

/**
 * Comparable only with other SortKey instances.
 */
final class SortKey implements Comparable<SortKey> {
}
