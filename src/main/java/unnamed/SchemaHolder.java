/*
 * Holds two transformer singletons created at class load. One is instantiated by reflection from
 * the protobuf full-runtime class and is null when that class is absent or fails to construct. The
 * other is a lite transformer from MutableInstanceFactory.
 */
package unnamed;

final class SchemaHolder {
    private static final ObjectTransformer FULL_SCHEMA = loadSchemaForFullRuntime();
    private static final ObjectTransformer LITE_SCHEMA = new MutableInstanceFactory();

    static ObjectTransformer getFullSchema() {
        return FULL_SCHEMA;
    }

    static ObjectTransformer getLiteSchema() {
        return LITE_SCHEMA;
    }

    private static ObjectTransformer loadSchemaForFullRuntime() {
        ObjectTransformer ret = null;
        try {
            Class<?> clazz = Class.forName("com.google.protobuf.NewInstanceSchemaFull");
            ret = (ObjectTransformer)clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // stays null when the class cannot be loaded
        }
        return ret;
    }
}
