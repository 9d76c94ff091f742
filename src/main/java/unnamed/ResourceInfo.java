/*
 * An immutable value holder: the three final fields are set once in the constructor, with no
 * checks on their values.
 */
package unnamed;

/**
 * A preset's downloadable resource: its kind, its name on the server and its size in bytes.
 */
public class ResourceInfo {
    public final byte type;
    public final String name;
    public final int size;

    public ResourceInfo(byte type, String name, int size) {
        this.type = type;
        this.name = name;
        this.size = size;
    }
}
