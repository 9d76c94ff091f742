/*
 * Collects per-class JSON encoders and builds a serializer that uses them. Each class goes into
 * one of two maps, object encoders or value encoders, and putting a class into one removes it from
 * the other, so each class has one kind of encoder. String, Boolean and Date start as value
 * encoders. The serializer from build reads the builder's maps and settings at every write, so
 * encoders registered after build still apply to later writes.
 */
package unnamed;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 配置json编码
 */
public final class JsonEncoderBuilder implements EncoderConfig<JsonEncoderBuilder> {
    private static final Encoder<Object> defaultEncoder = NoOpHandler.getInstance();
    private static final ValueWriter<String> stringEncoder = StringWriterFactory.create();
    private static final ValueWriter<Boolean> booleanEncoder = BooleanWriter.getInstance();
    private static final DateEncoder dateEncoder = new DateEncoder();

    private final Map<Class<?>, Encoder<?>> objectEncoders = new HashMap();
    private final Map<Class<?>, ValueWriter<?>> valueEncoders = new HashMap();
    private Encoder<Object> fallbackEncoder;
    private boolean ignoreNulls;

    public JsonEncoderBuilder() {
        this.fallbackEncoder = defaultEncoder;
        this.ignoreNulls = false;

        //特殊类型编码器
        this.valueEncoders.put(String.class, stringEncoder);
        // Removing from objectEncoders keeps the one-map-per-class rule that registerEncoder also
        // follows.
        this.objectEncoders.remove(String.class);
        this.valueEncoders.put(Boolean.class, booleanEncoder);
        this.objectEncoders.remove(Boolean.class);
        this.valueEncoders.put(Date.class, dateEncoder);
        this.objectEncoders.remove(Date.class);
    }

    // 找不到对应类型的编码器时抛出异常
    static void throwMissingEncoder(Object value) {
        // The message names the value's canonical class, which getCanonicalName returns as null
        // for anonymous and local classes.
        throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    }

    static void encodeString(String value, ValueEncoderContext context) throws IOException {
        ((EncodingWriter) context).writeString(value);
    }

    static void encodeBoolean(Boolean value, ValueEncoderContext context) throws IOException {
        boolean booleanValue = value;
        ((EncodingWriter) context).writeBoolean(booleanValue);
    }

    public EncoderConfig registerEncoder(Class clazz, Encoder encoder) {
        objectEncoders.put(clazz, encoder);
        // Registering an object encoder drops any value encoder for that class, e.g. registering
        // String replaces the preset stringEncoder.
        valueEncoders.remove(clazz);
        return this;
    }

    public JsonEncoderBuilder setIgnoreNulls(boolean ignoreNulls) {
        this.ignoreNulls = ignoreNulls;
        return this;
    }

    public ObjectSerializer build() {
        return new ObjectSerializer() {
            @Override
            public void writeTo(Object object, Writer writer) throws IOException {
                // Each call builds a fresh EncodingWriter with the current maps, fallback and
                // ignoreNulls setting.
                EncodingWriter enc = new EncodingWriter(writer, objectEncoders,
                        valueEncoders, fallbackEncoder, ignoreNulls);
                enc.encode(object, false);
                enc.flush();
            }

            @Override
            public String toText(Object obj) {
                // Writes into an in-memory StringWriter; an IOException raised while encoding is
                // caught, and whatever text was written up to that point is returned.
                StringWriter out = new StringWriter();

                try {
                    writeTo(obj, out);
                } catch (IOException e) {
                }

                return out.toString();
            }
        };
    }

    private static final class DateEncoder implements ValueWriter<Date> {
        /**
         * Pattern with milliseconds and a literal Z; Locale.US keeps digits and symbols
         * independent of the device locale.
         */
        private static final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

        static {
            // UTC is set once on the shared formatter, so the literal Z matches the zone that is
            // actually used.
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        DateEncoder() {
        }

        @Override
        public void encode(Object value, Object target) throws IOException {
            Date date = (Date) value;
            String dateStr = formatter.format(date);
            ((EncodingWriter) target).writeString(dateStr);
        }
    }
}
