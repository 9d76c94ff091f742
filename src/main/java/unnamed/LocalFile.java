/*
 * An immutable pair of an audio file's path and its display name.
 */
package unnamed;

/**
 * An audio file picked from the device for the music list: its path and the name shown.
 */
public class LocalFile {
    public final String path;
    public final String name;

    public LocalFile(String path, String name) {
        this.path = path;
        this.name = name;
    }
}
