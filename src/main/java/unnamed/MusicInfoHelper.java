/*
 * Static lookup that passes the key to the CloudStoreManager singleton's findItem.
 */
package unnamed;

/**
 * Store items looked up by their key.
 */
public class MusicInfoHelper {

    /**
     * The store item with this key, or null while the store lists none.
     */
    public static BaseMusicInfo getMusicInfo(String name) {
        return CloudStoreManager.getInstance().findItem(name);
    }
}
