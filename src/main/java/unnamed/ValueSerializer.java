package unnamed;

import java.lang.reflect.Type;

/**
 * Turns a value of type T into a JsonNode, given its declared Type and a context.
 */
public interface ValueSerializer<T> {
    JsonNode serialize(T objectToSerialize, Type type, JsonContext context);
}
