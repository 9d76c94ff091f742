/*
 * An LruCache of bitmaps, weighed by pixel bytes, that hands every entry it evicts for space to
 * its owner's soft-reference map while the owner's softCacheSize is above zero.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.lang.ref.SoftReference;

class BitmapLruCache extends LruCache<String, Bitmap> {
    final BitmapCache2 owner;

    BitmapLruCache(BitmapCache2 cache, int max) {
        super(max);
        this.owner = cache;
    }

    // Evicted bitmaps are kept as soft references while the soft cache is enabled.
    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        if (evicted && (oldValue != null) && (owner.softCacheSize > 0)) {
            owner.softReferences.put(key, new SoftReference(oldValue));
        }
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Weight is row bytes times height, e.g. 400 × 300 = 120000, so the max given to the
        // constructor is a byte budget; a null value weighs 0.
        return value == null ? 0 : value.getRowBytes() * value.getHeight();
    }
}
