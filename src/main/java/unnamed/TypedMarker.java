/*
 * Empty generic interface with type parameter P and no methods.
 */
package unnamed;

public interface TypedMarker<P> {
}
