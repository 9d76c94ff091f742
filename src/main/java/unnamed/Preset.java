/*
 * An abstract base with a single requirement: each subclass reports an int id.
 */
package unnamed;

/**
 * A choice offered in a picker, known by its id.
 */
public abstract class Preset {
    public abstract int getId();
}
