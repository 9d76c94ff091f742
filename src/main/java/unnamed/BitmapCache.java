/*
 * Lazily builds one shared BitmapCache2 whose strong budget is an eighth of the heap limit.
 */
package unnamed;

/**
 * The one cache of decoded source images, an eighth of the heap in size. Off when the heap is
 * under 8 MB.
 */
public class BitmapCache extends BitmapCache2 {

    private static BitmapCache instance;
    private final boolean enabled;

    private BitmapCache(int megabytes) {
        super(megabytes);
        enabled = megabytes > 0;
    }

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            // Example: a 256 MB heap limit gives 32. Below 8 MB the integer division gives 0,
            // which marks the cache disabled, although BitmapCache2 still applies its 1 MB
            // minimum.
            instance = new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 8 / (1024 * 1024)));
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
