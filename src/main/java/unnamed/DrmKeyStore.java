/*
 * Looks up key data per DRM scheme UUID. SingleKeyStore hands out one KeyData for every UUID,
 * while MapKeyStore holds one entry per UUID, filled through put. KeyData pairs a MIME type with
 * raw bytes, and both are required. Both stores compare by content, so two stores holding equal
 * keys count as equal.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public interface DrmKeyStore {

    final class SingleKeyStore implements DrmKeyStore {
        private KeyData keyData;

        public SingleKeyStore(KeyData keyData) {
            this.keyData = keyData;
        }

        /**
         * The UUID is ignored, so every scheme gets the same key.
         */
        @Override
        public KeyData getKey(UUID drmSchemeUuid) {
            return this.keyData;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || SingleKeyStore.class != obj.getClass()) {
                return false;
            }
            return CommonUtil.areEqual(this.keyData, ((SingleKeyStore) obj).keyData);
        }

        @Override
        public int hashCode() {
            return this.keyData.hashCode();
        }
    }

    final class MapKeyStore implements DrmKeyStore {
        private final Map<UUID, KeyData> keyMap = new HashMap<>();

        @Override
        public KeyData getKey(UUID drmSchemeUuid) {
            // An unknown UUID gives null, as HashMap.get does.
            return this.keyMap.get(drmSchemeUuid);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || MapKeyStore.class != obj.getClass()) {
                return false;
            }
            MapKeyStore mapKeyStore = (MapKeyStore) obj;
            // Two maps are equal when their sizes match and every key of this map has a matching
            // value in the other. A put with an existing UUID replaces the old entry rather than
            // adding one.
            if (this.keyMap.size() != mapKeyStore.keyMap.size()) {
                return false;
            }
            for (UUID key : this.keyMap.keySet()) {
                if (!CommonUtil.areEqual(this.keyMap.get(key), mapKeyStore.keyMap.get(key))) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            return this.keyMap.hashCode();
        }

        public void put(UUID drmSchemeUuid, KeyData keyData) {
            this.keyMap.put(drmSchemeUuid, keyData);
        }
    }

    final class KeyData {
        public final byte[] data;
        public final String mimeType;

        /**
         * Both arguments are required: null for either throws NullPointerException before the
         * object can be used.
         */
        public KeyData(String mimeType, byte[] data) {
            if (mimeType == null) {
                throw new NullPointerException();
            }
            this.mimeType = mimeType;
            if (data == null) {
                throw new NullPointerException();
            }
            this.data = data;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof KeyData)) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            KeyData keyData = (KeyData) obj;
            // The byte arrays are compared by content with Arrays.equals, not by reference.
            // hashCode below uses the same fields, so equal keys hash alike.
            return this.mimeType.equals(keyData.mimeType) && Arrays.equals(this.data, keyData.data);
        }

        @Override
        public int hashCode() {
            return (Arrays.hashCode(this.data) * 31) + this.mimeType.hashCode();
        }
    }

    KeyData getKey(UUID uuid);
}
