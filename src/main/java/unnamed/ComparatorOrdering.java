/*
 * Adapts a Comparator into an Ordering by forwarding compare to it, and takes equality, hash code
 * and string form from that comparator as well.
 */
package unnamed;

import java.io.Serializable;
import java.util.Comparator;

/**
 * An ordering that uses an explicit comparator.
 */
final class ComparatorOrdering<T> extends Ordering<T> implements Serializable {
  final Comparator<T> comparator;

  ComparatorOrdering(Comparator<T> comparator) {
    // Rejecting null here lets every later method use the comparator without a check.
    if (comparator == null) {
      throw new NullPointerException();
    }
    this.comparator = comparator;
  }

  @Override public int compare(T a, T b) {
    return comparator.compare(a, b);
  }

  @Override public boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    // Two wrappers are equal when their comparators are equal, which keeps equals consistent with
    // hashCode below.
    if (object instanceof ComparatorOrdering) {
      ComparatorOrdering<?> that = (ComparatorOrdering<?>) object;
      return this.comparator.equals(that.comparator);
    }
    return false;
  }

  @Override public int hashCode() {
    return comparator.hashCode();
  }

  @Override public String toString() {
    return comparator.toString();
  }

}
