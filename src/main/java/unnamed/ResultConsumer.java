/*
 * A one-method callback interface, so a lambda can implement it.
 */
package unnamed;

/**
 * Receives one result of an ObservableFactory.
 */
public interface ResultConsumer<T> {
    void accept(T value);
}
