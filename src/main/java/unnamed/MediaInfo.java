/*
 * Abstract media record with id, version, category, size and timestamp, plus a string-to-string
 * extras map. Builders come from newBuilder, which starts with an empty HashMap, or from
 * toBuilder, which copies every field. Typed getters and putters convert extras to and from
 * decimal strings.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class MediaInfo {
    public abstract static class Builder {
        public abstract MediaInfo build();

        protected abstract Map<String, String> getExtras();
        protected abstract Builder setExtras(Map<String, String> extras);

        public abstract Builder setCategory(Category category);

        public abstract Builder setId(String id);

        public abstract Builder setSize(long size);

        public abstract Builder setTimestamp(long uploadingTimestamp);

        public abstract Builder setVersion(Integer version);

        /**
         * Stores the number as its decimal string, so putInt("w", 640) puts "640".
         */
        public final Builder putInt(String key, int value) {
            getExtras().put(key, String.valueOf(value));
            return this;
        }

        public final Builder putLong(String key, long value) {
            getExtras().put(key, String.valueOf(value));
            return this;
        }

        public final Builder putString(String key, String value) {
            getExtras().put(key, value);
            return this;
        }
    }

    public static Builder newBuilder() {
        MediaInfoImpl.MediaInfoBuilder b = new MediaInfoImpl.MediaInfoBuilder();
        b.setExtras(new HashMap<>());
        return b;
    }

    public abstract Category getCategory();

    public abstract String getId();

    protected abstract Map<String, String> getExtras();

    /**
     * A missing key gives 0; a value that is not a decimal int, such as one stored by putLong
     * beyond int range, makes Integer.valueOf throw.
     */
    public final int getInt(String key) {
        String v = getExtras().get(key);
        return v == null ? 0 : Integer.valueOf(v);
    }

    public final long getLong(String key) {
        String v = getExtras().get(key);
        return v == null ? 0 : Long.valueOf(v);
    }

    public final Map<String, String> getMap() {
        return Collections.unmodifiableMap(getExtras());
    }

    public abstract long getSize();

    public final String getString(String key) {
        String v = getExtras().get(key);
        return v == null ? "" : v;
    }

    public abstract long getTimestamp();

    public abstract Integer getVersion();

    /**
     * The extras map is copied, so edits made through the new builder leave this instance's map
     * unchanged.
     */
    public Builder toBuilder() {
        MediaInfoImpl.MediaInfoBuilder b = new MediaInfoImpl.MediaInfoBuilder();
        b.setId(getId());
        b.setVersion(getVersion());
        b.setCategory(getCategory());
        b.setSize(getSize());
        b.setTimestamp(getTimestamp());
        b.setExtras(new HashMap<>(getExtras()));
        return b;
    }
}
