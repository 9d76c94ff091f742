/*
 * Caches typefaces by path for the whole process, loading each from a file when TextureUtils
 * accepts the path and from the app assets otherwise.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {
    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

    public static Typeface getTypeface(Context context, String filePath) {
        if (!typefaceCache.containsKey(filePath)) {
            // The unlocked check skips locking on hits; the second check inside the lock stops two
            // threads loading the same path.
            synchronized (typefaceCache) {
                if (!typefaceCache.containsKey(filePath)) {
                    Typeface typeface = null;
                    try {
                        if (TextureUtils.isValidFile(filePath, true)) {
                            typeface = Typeface.createFromFile(filePath);
                        } else {
                            typeface = Typeface.createFromAsset(context.getAssets(), filePath);
                        }
                        typefaceCache.put(filePath, typeface);
                    } catch(Exception e) {
                        Logger2.log("Typefaces", "Could not get typeface '" + filePath + "' because " + e.getMessage());
                        return null;
                    }
                }
            }
        }
        return typefaceCache.get(filePath);
    }
}
