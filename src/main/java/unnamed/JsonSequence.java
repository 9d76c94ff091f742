package unnamed;

import java.util.List;

/**
 * A {@link List} that can also take {@link yr0} elements.
 */
public interface JsonSequence extends List {
    /**
     * Returns the elements held by this sequence.
     */
    List<?> unwrap();

    /**
     * Adds an element to the sequence.
     */
    void addElement(yr0 element);

    /**
     * Returns a sequence derived from this one.
     */
    JsonSequence copy();
}
