/*
 * Holds only nested types: a filter with no methods, and two entry shapes that each expose content
 * bytes and a path.
 */
package unnamed;

public interface ResourceSource<T extends Item> {

    interface ResourceFilter<T extends Item> {
    }

    interface ResourceEntry {
        byte[] getContent();
        String getPath();
    }

    interface ResourceInfo {
        byte[] getContent();
        String getPath();
    }
}
