/*
 * Answers whether a class, or a described field value, is supported.
 */
package unnamed;

public interface TypeMatcher {
    boolean isSupportedType(Class<?> klass);
    boolean isSupportedValue(FieldDescriptor value);
}
