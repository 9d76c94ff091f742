/*
 * Holds two independent kinds of bitmap. A static, size-capped cache keeps sticker bitmaps keyed
 * by Uri text, with least-recently-used order kept in a separate list; both change together under
 * the cache's lock. Each instance also holds a single lookup-table bitmap, which is recycled
 * whenever another path is loaded or release is called.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.ArrayMap;

import java.io.InputStream;
import java.util.LinkedList;

/**
 * Sticker bitmaps shared by Uri text, and, per instance, a lookup-table bitmap for a filter.
 */
public class BitmapLoader {

    /**
     * Lookup tables of type 1 come from the app's assets; others are files.
     */
    public static final int TYPE_ASSET = 1;
    private static final int MAX_CACHED = 20;

    /**
     * Sticker bitmaps by Uri text, and those keys from least to most recently used.
     */
    public static final ArrayMap<String, Bitmap> cache = new ArrayMap<>();
    public static final LinkedList<String> cachePaths = new LinkedList<>();

    private String path;
    private Bitmap bitmap;

    /**
     * The sticker bitmap for the Uri, decoded once and then shared. Beyond 20 stickers the least
     * recently used one is dropped from the cache (not recycled: an item may still draw it, and
     * items fetch it again for every draw).
     */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String key = uri.toString();
        synchronized (cache) {
            Bitmap cached = cache.get(key);
            if (BitmapUtils.isValid(cached)) {
                cachePaths.remove(key);
                cachePaths.add(key);
                return cached;
            }
        }
        // Decoding runs outside the lock, so slow I/O doesn't hold other threads. Two threads
        // missing at once may both decode, and the later put wins.
        Bitmap decoded = BitmapUtils.decodeBitmap(context, uri, new BitmapFactory.Options(), 2);
        if (decoded == null) {
            return null;
        }
        synchronized (cache) {
            cache.put(key, decoded);
            // Removing before adding keeps each key in the order list only once, even after two
            // threads decode the same Uri.
            cachePaths.remove(key);
            cachePaths.add(key);
            // Example: the 21st distinct sticker makes the list 21 long, so the oldest key and its
            // bitmap entry are dropped.
            while (cachePaths.size() > MAX_CACHED) {
                cache.remove(cachePaths.removeFirst());
            }
        }
        return decoded;
    }

    /**
     * The lookup table at path, kept until release or another path is asked for.
     */
    public Bitmap load(Context context, String path, int type) {
        if (path == null) {
            return null;
        }
        // The same path with a live bitmap is returned without reading the file again.
        if (path.equals(this.path) && BitmapUtils.isValid(bitmap)) {
            return bitmap;
        }
        // The previous table is recycled before decoding, so a failed load leaves this instance
        // empty rather than holding the old bitmap.
        release();
        try (InputStream in = type == TYPE_ASSET ? context.getAssets().open(path) : new java.io.FileInputStream(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Keeps the decoded size equal to the file's pixels, with no density scaling.
            options.inScaled = false;
            bitmap = BitmapFactory.decodeStream(in, null, options);
            // The path is recorded only on success, so a failed decode or an exception leaves it
            // null and the next call tries again.
            this.path = bitmap == null ? null : path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void release() {
        BitmapUtils.recycle(bitmap);
        bitmap = null;
        path = null;
    }
}
