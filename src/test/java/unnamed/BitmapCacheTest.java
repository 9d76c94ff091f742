package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BitmapCacheTest {

    // 300 x 300 ARGB_8888 is 360,000 bytes, so a 1 MB cache holds two of them.
    private static Bitmap bitmap() {
        return Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void overTheBudgetTheLeastRecentlyUsedBitmapLeavesTheStrongCache() {
        BitmapCache2 cache = new BitmapCache2(1);
        Bitmap a = bitmap();
        Bitmap b = bitmap();
        cache.put("a", a);
        cache.put("b", b);
        assertSame(a, cache.get("a"));
        cache.put("c", bitmap());
        // "a" was used after "b", so "b" is the one pushed out, into the soft references.
        assertTrue(cache.softReferences.containsKey("b"));
        assertFalse(cache.softReferences.containsKey("a"));
        // While memory lasts, the soft reference still answers and moves it back in.
        assertSame(b, cache.get("b"));
        assertFalse(cache.softReferences.containsKey("b"));
    }

    @Test
    public void clearEmptiesBothLevelsAndRecycledBitmapsAreNotServed() {
        BitmapCache2 cache = new BitmapCache2(1);
        cache.put("a", bitmap());
        cache.put("b", bitmap());
        cache.put("c", bitmap());
        cache.clear();
        assertNull(cache.get("a"));
        assertNull(cache.get("c"));
        assertTrue(cache.softReferences.isEmpty());

        Bitmap recycled = bitmap();
        recycled.recycle();
        cache.put("r", recycled);
        assertNull(cache.get("r"));
    }
}
