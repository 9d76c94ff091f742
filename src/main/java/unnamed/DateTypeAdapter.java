/*
 * Converts Date values to and from JSON strings. A factory hands out a new adapter for the Date
 * type, and each adapter keeps an ordered list of formats. Reading tries each format in turn and
 * then a fallback parser, while writing uses only the first, US-locale format. Both methods
 * synchronize on the adapter because DateFormat instances are not thread-safe.
 */
package unnamed;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Type adapter for {@link Date} values.
 */
public final class DateTypeAdapter extends TypeAdapter {
    public static final AdapterFactory FACTORY = new AdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // Null means this factory declines the type; only an exact match with Date.class
            // yields an adapter.
            return typeToken.a() == Date.class
                    ? (TypeAdapter<T>) new DateTypeAdapter() : null;
        }
    };
    /**
     * Order matters: index 0 is used for writing and is tried first when reading.
     */
    private final List<DateFormat> formats = new ArrayList<>();

    public DateTypeAdapter() {
        formats.add(DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US));
        // The default-locale format is added only when it differs from US, which avoids trying the
        // same format twice.
        if (!Locale.getDefault().equals(Locale.US)) {
            formats.add(DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT));
        }
        if (JavaVersion.isJava9OrLater()) {
            formats.add(DateFormatFactory.getUsDateTimeFormat(DateFormat.DEFAULT, DateFormat.DEFAULT));
        }
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        writeDate(out, (Date) value);
    }

    @Override
    public Object read(JsonReader in) {
        Date object;
        if (in.v() == JsonToken.NULL) {
            in.t();
            object = null;
        } else {
            object = parseDate(in.u());
        }
        return object;
    }

    /**
     * The first format whose parse succeeds wins, and a ParseException just moves on to the next
     * one. If every format fails, DateParser gets the whole string from position 0, and its
     * failure is rethrown as a JsonParseException carrying the input.
     */
    private synchronized Date parseDate(String json) {
        for (DateFormat format : formats) {
            try {
                return format.parse(json);
            } catch (ParseException ignored) {
            }
        }
        try {
            return DateParser.parse(json, new ParsePosition(0));
        } catch (ParseException e) {
            throw new JsonParseException(json, e);
        }
    }

    public synchronized void writeDate(JsonWriter out, Date date) throws IOException {
        if (date == null) {
            out.m();
            return;
        }
        // Writing always uses the US format at index 0, so the output does not depend on the
        // device locale.
        String dateFormatAsString = formats.get(0).format(date);
        out.d(dateFormatAsString);
    }
}
