/*
 * Immutable description of one downloadable file; EffectManager and ItemUris place and key it by
 * type and fileName together.
 */
package unnamed;

/**
 * A file fetched on demand from the store server (music, filter, effect or background pattern):
 * its kind (the type ItemUris.buildUrl and getLocalPath sort by), file name and size in bytes.
 */
public class EffectInfo2 {
    public final byte type;
    public final String fileName;
    public final int size;

    public EffectInfo2(byte type, String fileName, int size) {
        this.type = type;
        this.fileName = fileName;
        this.size = size;
    }
}
