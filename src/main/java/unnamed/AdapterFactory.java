/*
 * Builds a ValueAdapter for the given type descriptor, with the JsonMapper passed in.
 */
package unnamed;

public interface AdapterFactory {
    <T> ValueAdapter<T> create(JsonMapper mapper, TypeDescriptor<T> type);
}
