/*
 * Function type mapping a T value to a U value.
 */
package unnamed;

public interface Transformer<T, U> {
    U apply(T t);
}
