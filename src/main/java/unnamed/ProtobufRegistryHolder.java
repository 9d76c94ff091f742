package unnamed;

/**
 * Looks up the protobuf registry class reflectively, so protobuf is only an optional runtime
 * dependency.
 */
final class ProtobufRegistryHolder {
    // null when protobuf is not on the classpath
    static final Class<?> registryClass;

    static {
        Class cls = null;
        try {
            // A missing class is swallowed on purpose, which leaves registryClass null.
            cls = Class.forName("com.google.protobuf.ExtensionRegistry");
        } catch (ClassNotFoundException e) {
        }
        registryClass = cls;
    }
}
