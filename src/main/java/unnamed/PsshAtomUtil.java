/*
 * Builds and parses pssh boxes, the MP4 box that carries a DRM system ID and its data. Parsing
 * checks every length field against the array and returns null on any mismatch.
 */
package unnamed;

import android.util.Log;
import android.util.Pair;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class PsshAtomUtil {

    /**
     * Writes version 0 with zero flags and no key IDs. Size, type, version-and-flags, the 16-byte
     * system ID and the data length take 32 bytes, so 10 bytes of data give a 42-byte atom.
     */
    public static byte[] createPsshAtom(UUID uuid, byte[] data) {
        int dataSize = data.length;
        int atomSize = 32 + dataSize;

        ByteBuffer psshBuffer = ByteBuffer.allocate(atomSize);
        psshBuffer.putInt(atomSize);
        psshBuffer.putInt(MediaBoxTypes.TYPE_PSSH);
        psshBuffer.putInt(0);
        psshBuffer.putLong(uuid.getMostSignificantBits());
        psshBuffer.putLong(uuid.getLeastSignificantBits());
        psshBuffer.putInt(dataSize);
        psshBuffer.put(data);
        return psshBuffer.array();
    }

    public static UUID parseUuid(byte[] atom) {
        final Pair<UUID, byte[]> parsed = parsePsshAtom(atom);
        if (parsed == null) {
            return null;
        }
        return parsed.first;
    }

    public static byte[] parseData(byte[] atom, UUID uuid) {
        final Pair<UUID, byte[]> parsed = parsePsshAtom(atom);
        if (parsed == null) {
            return null;
        }
        // A null uuid accepts any system ID.
        if (uuid != null && !uuid.equals(parsed.first)) {
            Log.w("PsshAtomUtil", "UUID mismatch. Expected: " + uuid + ", got: " + parsed.first + ".");
            return null;
        }
        return parsed.second;
    }

    private static Pair<UUID, byte[]> parsePsshAtom(byte[] atom) {
        final ByteReader atomData = new ByteReader(atom);
        if (atomData.limit() < 32) {
            return null;
        }

        atomData.setPosition(0);
        int atomSize = atomData.readInt();
        // After the 4-byte size is read, the declared size must equal the whole array, so trailing
        // or missing bytes cause a rejection.
        if (atomSize != atomData.bytesLeft() + 4) {
            return null;
        }
        int atom1w = atomData.readInt();
        if (atom1w != MediaBoxTypes.TYPE_PSSH) {
            return null;
        }
        // The version is the top byte of the version-and-flags word. Version 1 holds a count of
        // 16-byte key IDs before the data size, and those key IDs are skipped.
        int version = (atomData.readInt() >> 24) & 0xFF;
        if (version > 1) {
            Log.w("PsshAtomUtil", "Unsupported pssh version: " + version);
            return null;
        }
        UUID uuid = new UUID(atomData.readLong(), atomData.readLong());
        if (version == 1) {
            atomData.skipBytes(atomData.readUnsignedIntToInt() * 16);
        }
        int dataSize = atomData.readUnsignedIntToInt();
        if (dataSize != atomData.bytesLeft()) {
            return null;
        }

        byte[] data = new byte[dataSize];
        atomData.readBytes(data, 0, dataSize);
        return Pair.create(uuid, data);
    }
}
