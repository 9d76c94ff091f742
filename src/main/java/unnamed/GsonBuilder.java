/*
 * Gathers serialization options and custom adapters, then turns them into one Gson instance.
 * registerTypeAdapter sorts each adapter object by the interfaces it implements: instance creators
 * go into a map keyed by type, while serializers, deserializers and TypeAdapters become factories.
 * create() builds the final factory list in its own order and appends date adapters when a date
 * pattern or both date styles are set. The builder's own lists are also passed to Gson unchanged,
 * next to that combined list.
 */
package unnamed;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects configuration options and builds a {@link Gson} instance from them.
 */
public final class GsonBuilder {
    private Excluder excluder = Excluder.DEFAULT;
    private LongSerializationPolicy longSerializationPolicy = LongSerializationPolicy.DEFAULT;
    private FieldNamingStrategy fieldNamingStrategy = FieldNamingPolicy.IDENTITY;
    /**
     * A later creator registered for the same type replaces the earlier one, because this is a map
     * put.
     */
    private final Map<Type, InstanceCreator<?>> instanceCreators = new HashMap<>();
    private final List<TypeAdapterFactory> factories = new ArrayList<>();
    private final List<TypeAdapterFactory> hierarchyFactories = new ArrayList<>();
    private boolean serializeNulls = false;
    private String datePattern;
    private int dateStyle = DateFormat.DEFAULT;
    private int timeStyle = DateFormat.DEFAULT;
    private boolean complexMapKeys = false;
    private boolean nonExecutableJson = false;
    private boolean htmlSafe = true;
    private boolean prettyPrinting = false;
    private boolean lenient = false;
    private boolean serializeSpecialFloats = false;

    public GsonBuilder() {
    }

    /**
     * Registers a serializer, deserializer, instance creator or type adapter for the given type.
     *
     * @param type        the type the adapter serves for
     * @param typeAdapter a {@link JsonSerializer}, {@link JsonDeserializer},
     *                    {@link InstanceCreator} or {@link TypeAdapter}
     * @return a reference to this builder
     */
    public GsonBuilder registerTypeAdapter(Type type, Object typeAdapter) {
        androidx.core.app.c.d(typeAdapter instanceof JsonSerializer
                || typeAdapter instanceof JsonDeserializer
                || typeAdapter instanceof InstanceCreator<?>
                || typeAdapter instanceof TypeAdapter<?>);

        // These checks are independent, not an else-chain. An object implementing several of the
        // interfaces is registered once for each, for example as an instance creator and as a
        // serializer.
        if (typeAdapter instanceof InstanceCreator) {
            instanceCreators.put(type, (InstanceCreator<?>) typeAdapter);
        }

        if (typeAdapter instanceof JsonSerializer
                || typeAdapter instanceof JsonDeserializer) {
            TypeToken<?> typeToken = TypeToken.get(type);
            factories.add(TreeTypeAdapter.a(typeToken, typeAdapter));
        }

        if (typeAdapter instanceof TypeAdapter<?>) {
            factories.add(TypeAdapters.newFactory(TypeToken.get(type), (TypeAdapter) typeAdapter));
        }

        return this;
    }

    public GsonBuilder disableInnerClassSerialization() {
        excluder = excluder.a();
        return this;
    }

    /**
     * Creates a {@link Gson} instance based on the current configuration.
     *
     * @return an instance of Gson configured with the options currently set in this builder
     */
    public Gson create() {
        // The extra three slots leave room for the date, timestamp and SQL date factories that may
        // be appended below.
        List<TypeAdapterFactory> factories = new ArrayList<>(this.factories.size() + this.hierarchyFactories.size() + 3);
        factories.addAll(this.factories);
        // The factories are reversed, so the one registered last comes first. Registering A and
        // then B gives [B, A].
        Collections.reverse(factories);

        List<TypeAdapterFactory> hierarchyFactories = new ArrayList<>(this.hierarchyFactories);
        Collections.reverse(hierarchyFactories);
        // Hierarchy factories, also reversed, always come after every plain factory in the
        // combined list.
        factories.addAll(hierarchyFactories);

        String datePattern = this.datePattern;
        int dateStyle = this.dateStyle;
        int timeStyle = this.timeStyle;
        // A pattern of only spaces counts as absent, because it is trimmed first.
        if (datePattern == null || "".equals(datePattern.trim())) {
            // Without a pattern, date adapters are added only when both the date style and the
            // time style differ from DateFormat.DEFAULT. Changing just one of them adds nothing.
            if (dateStyle != DateFormat.DEFAULT && timeStyle != DateFormat.DEFAULT) {
                DefaultDateTypeAdapter dateTypeAdapter = new DefaultDateTypeAdapter(Date.class, dateStyle, timeStyle);
                DefaultDateTypeAdapter timestampTypeAdapter = new DefaultDateTypeAdapter(Timestamp.class, dateStyle, timeStyle);
                DefaultDateTypeAdapter sqlDateTypeAdapter = new DefaultDateTypeAdapter(java.sql.Date.class, dateStyle, timeStyle);
                factories.add(TypeAdapters.a(Date.class, dateTypeAdapter));
                factories.add(TypeAdapters.a(Timestamp.class, timestampTypeAdapter));
                factories.add(TypeAdapters.a(java.sql.Date.class, sqlDateTypeAdapter));
            }
        } else {
            DefaultDateTypeAdapter dateTypeAdapter = new DefaultDateTypeAdapter(Date.class, datePattern);
            DefaultDateTypeAdapter timestampTypeAdapter = new DefaultDateTypeAdapter(Timestamp.class, datePattern);
            DefaultDateTypeAdapter sqlDateTypeAdapter = new DefaultDateTypeAdapter(java.sql.Date.class, datePattern);
            factories.add(TypeAdapters.a(Date.class, dateTypeAdapter));
            factories.add(TypeAdapters.a(Timestamp.class, timestampTypeAdapter));
            factories.add(TypeAdapters.a(java.sql.Date.class, sqlDateTypeAdapter));
        }
        // The date settings and the builder's own factory lists are passed unreversed, next to the
        // combined list built above.
        return new Gson(excluder, fieldNamingStrategy, instanceCreators,
                serializeNulls, complexMapKeys, lenient,
                htmlSafe, prettyPrinting, serializeSpecialFloats, nonExecutableJson, longSerializationPolicy,
                this.datePattern, this.dateStyle, this.timeStyle,
                this.factories, this.hierarchyFactories, factories);
    }
}
