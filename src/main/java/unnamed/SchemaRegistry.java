/*
 * Acts as a process-wide schema cache: getSchema looks up a concurrent map keyed by class and, on
 * a miss, builds a schema through RuntimeSchemaFactory and publishes it with putIfAbsent. When
 * threads race on the same class, each may build a schema, but all of them return the one stored
 * first, so callers share one instance per class.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/** Caches one {@link Schema} per message type. */
final class SchemaRegistry {

  private static final SchemaRegistry INSTANCE = new SchemaRegistry();
  private final ConcurrentMap<Class<?>, Schema<?>> cachedSchemas =
      new ConcurrentHashMap<Class<?>, Schema<?>>();
  private final SchemaFactory schemaFactory;

  public static SchemaRegistry getInstance() {
    return INSTANCE;
  }

  private SchemaRegistry() {
    try {
      schemaFactory = new RuntimeSchemaFactory();
    } catch (Throwable throwable) {
      // Rethrows any constructor failure unchecked and unwrapped; the throw statement tells the
      // compiler the constructor exits here, so schemaFactory needs no assignment on this path.
      throw sneakyThrow(throwable);
    }
  }

  public <T> Schema<T> getSchema(Class<T> messageType) {
    ByteUtil.requireNonNull(messageType, "messageType");

    @SuppressWarnings("unchecked")
    Schema<T> schema = (Schema<T>) cachedSchemas.get(messageType);

    if (schema == null) {
      schema = schemaFactory.createSchema(messageType);
      Schema<T> existing = putSchemaIfAbsent(messageType, schema);
      if (existing != null) {
        schema = existing;
      }
    }

    return schema;
  }

  public <T> Schema<T> getSchemaFor(T message) {

    @SuppressWarnings("unchecked")
    Class<T> messageType = (Class<T>) (Class<?>) message.getClass();
    return getSchema(messageType);
  }

  /** @return the previous {@code Schema} if present or the new mapping. */
  private <T> Schema<T> putSchemaIfAbsent(Class<T> messageType, Schema<T> schema) {
    ByteUtil.requireNonNull(messageType, "messageType");
    ByteUtil.requireNonNull(schema, "schema");

    @SuppressWarnings("unchecked")
    Schema<T> tmp = (Schema<T>) cachedSchemas.putIfAbsent(messageType, schema);
    // putIfAbsent returns null when this call stored the schema, and in that case the new schema
    // is returned.
    return tmp != null ? tmp : schema;
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    // Lets javac infer T as RuntimeException.
    throw (T) t;
  }
}
