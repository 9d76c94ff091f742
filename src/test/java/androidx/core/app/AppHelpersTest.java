package androidx.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.AppUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppHelpersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void proAndRemoveAdsComeOnlyFromTheirPurchaseFlags() {
        assertFalse(c.h(context));
        assertFalse(c.g(context));
        assertTrue(c.a(context));

        c.d(context).edit().putBoolean("vhs.vaporwave.glitcheffects.glitchphotoeditor.removeads", true).apply();
        assertFalse(c.h(context));
        assertFalse(c.a(context));

        c.d(context).edit().putBoolean("vhs.vaporwave.glitcheffects.glitchphotoeditor.removeads", false)
                .putBoolean("SubscribePro", true).apply();
        assertTrue(c.h(context));
        assertFalse(c.a(context));
    }

    @Test
    public void aStoreItemStaysLockedUntilUnlockedAndLocksAgainADayAfter() {
        assertTrue(c.e(context, "lightfx_neon"));

        c.a(context, "lightfx_neon", false);
        assertFalse(c.e(context, "lightfx_neon"));

        // Unlocked by an ad 23 hours ago: still open.
        c.d(context).edit().putLong("lightfx_neonTime", System.currentTimeMillis() - 23 * 3600 * 1000L).apply();
        assertFalse(AppUtils.isStale(context, "lightfx_neon"));
        assertFalse(c.e(context, "lightfx_neon"));

        // 25 hours ago: locked again.
        c.d(context).edit().putLong("lightfx_neonTime", System.currentTimeMillis() - 25 * 3600 * 1000L).apply();
        assertTrue(AppUtils.isStale(context, "lightfx_neon"));
        assertTrue(c.e(context, "lightfx_neon"));
    }

    @Test
    public void theUnlockKeyOfASkuIsItsLastPartInLowerCase() {
        assertEquals("neon", c.i("vhs.vaporwave.glitcheffects.glitchphotoeditor.Neon"));
        assertEquals("subs", c.a("vhs.vaporwave.glitcheffects.glitchphotoeditor.glitchcampro"));
        assertEquals("inapp", c.a("vhs.vaporwave.glitcheffects.glitchphotoeditor.removeads"));
    }

    @Test
    public void freeSpaceIsComparedInMegabytes() throws Exception {
        String path = folder.getRoot().getPath();
        long freeMb = c.f(path) / (1024 * 1024);
        assertTrue(c.a(path, 1L));
        assertFalse(c.a(path, freeMb + 100));
    }

    @Test
    public void theSampleSizeBringsThePictureWithinTheLimit() {
        assertEquals(1, c.a(4096, 4096, 3000, 2250));
        assertEquals(4, c.a(1024, 1024, 4000, 3000));
        assertEquals(2, c.a(1024, 1024, 1025, 600));
    }

    @Test
    public void storeFilesAreNamedByTheirFolder() {
        assertEquals("frame_retro", c.j("file:///sdcard/GlitchCam/.frame/frame_retro/a.png"));
        assertTrue(c.k("sticker_gmoji_3").endsWith("/.sticker/sticker_gmoji_3.png"));
    }

    @Test
    public void aScaledFrameIsANewBitmapSoTheSourceCanBeRecycled() {
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Bitmap frame = c.a(source, 40, 20);
        assertNotSame(source, frame);
        c.b(source);
        assertFalse(frame.isRecycled());
        assertNull(c.a(source, 10, 10));
    }
}
