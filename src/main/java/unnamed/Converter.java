/*
 * Declares a generic type pairing an input type with a result type, with no members.
 */
package unnamed;

public interface Converter<TInput, TResult> {
}
