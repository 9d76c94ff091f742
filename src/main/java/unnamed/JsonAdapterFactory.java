/*
 * Builds the type adapter named by a JsonAdapter annotation on a class. create() returns null for
 * classes without the annotation, so other factories can handle them. Otherwise createAdapter
 * instantiates the annotation's class through the ConstructorConstructor and turns it into an
 * adapter.
 */
package unnamed;

/**
 * Given a type T, looks for the annotation {@link JsonAdapter} and uses
 * the class given there to resolve the type adapter.
 */
public final class JsonAdapterFactory implements TypeAdapterFactory {
    private final ConstructorConstructor constructorConstructor;

    public JsonAdapterFactory(ConstructorConstructor constructorConstructor) {
        this.constructorConstructor = constructorConstructor;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> targetType) {
        // Only the raw class is checked for the annotation.
        JsonAdapter annotation = targetType.getRawType().getAnnotation(JsonAdapter.class);
        if (annotation == null) {
            return null;
        }
        return (TypeAdapter<T>) createAdapter(constructorConstructor, gson, targetType, annotation);
    }

    @SuppressWarnings("unchecked")
    TypeAdapter<?> createAdapter(ConstructorConstructor constructorConstructor, Gson gson, TypeToken<?> type, JsonAdapter annotation) {
        // The annotated class is instantiated through the same constructor lookup used for other
        // objects, not by calling its constructor directly.
        Object instance = constructorConstructor.get(TypeToken.get(annotation.value())).construct();

        TypeAdapter<?> typeAdapter;
        // The order of checks decides the role: an object that is both a TypeAdapter and a
        // TypeAdapterFactory is used as an adapter.
        if (instance instanceof TypeAdapter) {
            typeAdapter = (TypeAdapter<?>) instance;
        } else if (instance instanceof TypeAdapterFactory) {
            TypeAdapterFactory factory = (TypeAdapterFactory) instance;
            // The factory may return null for this type, and that null is returned as it is.
            typeAdapter = factory.create(gson, type);
        } else if (instance instanceof JsonSerializer || instance instanceof JsonDeserializer) {
            JsonSerializer<?> serializer = instance instanceof JsonSerializer
                    ? (JsonSerializer<?>) instance : null;
            JsonDeserializer<?> deserializer = instance instanceof JsonDeserializer
                    ? (JsonDeserializer<?>) instance : null;
            // Whichever half is not implemented is passed as null.
            typeAdapter = new TreeTypeAdapter(serializer, deserializer, gson, type, null);
        } else {
            throw new IllegalArgumentException("Invalid attempt to bind an instance of "
                    + instance.getClass().getName() + " as a @JsonAdapter for " + type.toString()
                    + ". @JsonAdapter value must be a TypeAdapter, TypeAdapterFactory,"
                    + " JsonSerializer or JsonDeserializer.");
        }

        // The nullSafe wrapper is skipped when a factory returned null.
        if (typeAdapter != null && annotation.nullSafe()) {
            typeAdapter = typeAdapter.nullSafe();
        }

        return typeAdapter;
    }
}
