/*
 * Declares a factory for a typed ResultCallback built from a message, class, codec and
 * transformer.
 */
package unnamed;

public interface ExtensionFactory {
    <T> ResultCallback<T> createExtension(String message, Class<T> clazz,
                                          Codec codec,
                                          Transformer<T, byte[]> transformer);
}
