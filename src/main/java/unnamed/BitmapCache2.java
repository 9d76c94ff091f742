/*
 * Two-level bitmap cache. BitmapLruCache holds bitmaps strongly within a byte budget, and an
 * access-ordered map here keeps soft references to the bitmaps it pushes out. get checks the
 * strong level first, then takes the bitmap from the soft map and promotes it back. put drops any
 * soft copy first, so a key lives in one level only.
 */
package unnamed;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmaps by key, held strongly up to a byte budget, least recently used first out. Bitmaps
 * pushed out are then kept through soft references (up to softCacheSize of them) until memory
 * runs low, and a hit there moves them back in.
 */
public class BitmapCache2 {

    final int softCacheSize;
    final Map<String, SoftReference<Bitmap>> softReferences;
    private final BitmapLruCache memoryCache;

    /**
     * size is the strong budget in megabytes, for example 8 for a 192 MB memory class.
     */
    public BitmapCache2(int size) {
        // Math.max keeps the budget at 1 MB or more, so a size of 0 or less still gives a working
        // cache.
        memoryCache = new BitmapLruCache(this, Math.max(1, size) * 1024 * 1024);
        softCacheSize = 16;
        // Synchronized, as BitmapLruCache adds to it from whichever thread evicts.
        softReferences = Collections.synchronizedMap(new LinkedHashMap<String, SoftReference<Bitmap>>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
                return size() > softCacheSize;
            }
        });
    }

    public Bitmap get(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        synchronized (softReferences) {
            // The entry is removed rather than read. On a hit the bitmap moves back to the strong
            // level, and on a miss the cleared reference is discarded.
            SoftReference<Bitmap> reference = softReferences.remove(key);
            bitmap = reference == null ? null : reference.get();
        }
        // A cleared reference, or a bitmap recycled in the meantime, counts as a miss.
        if (!BitmapUtils.isValid(bitmap)) {
            return null;
        }
        memoryCache.put(key, bitmap);
        return bitmap;
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && BitmapUtils.isValid(bitmap)) {
            synchronized (softReferences) {
                // Drops any soft copy, so after this the strong entry is the only one for the key.
                softReferences.remove(key);
            }
            memoryCache.put(key, bitmap);
        }
    }

    public void clear() {
        memoryCache.evictAll();
        synchronized (softReferences) {
            softReferences.clear();
        }
    }
}
