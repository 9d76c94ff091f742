/*
 * Robolectric test of the day-long unlock window. It writes the unlock time straight into the
 * preferences, one hour on either side of 24 hours, and checks that AppUtils.isStale and the c.e
 * answer change together.
 */
package androidx.core.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.AppUtils;

/**
 * A store item unlocked by an ad stays open for a day, then locks again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProLockRulesTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aStoreItemStaysLockedUntilUnlockedAndLocksAgainADayAfter() {
        // This is the first expectation, with the preferences still empty; the c.a call with false
        // must turn it around.
        assertTrue(c.e(context, "lightfx_neon"));

        c.a(context, "lightfx_neon", false);
        assertFalse(c.e(context, "lightfx_neon"));

        // Unlocked by an ad 23 hours ago: still open.
        c.d(context).edit().putLong("lightfx_neonTime", System.currentTimeMillis() - 23 * 3600 * 1000L).apply();
        // 23 h is 82,800,000 ms back, an hour inside the window, so neither answer changes. The L
        // suffix makes the product a long.
        assertFalse(AppUtils.isStale(context, "lightfx_neon"));
        assertFalse(c.e(context, "lightfx_neon"));

        // 25 hours ago: locked again.
        c.d(context).edit().putLong("lightfx_neonTime", System.currentTimeMillis() - 25 * 3600 * 1000L).apply();
        // 25 h is 90,000,000 ms back, an hour past the window. apply() updates the in-memory
        // values at once, so these reads see the new time without waiting for the disk write.
        assertTrue(AppUtils.isStale(context, "lightfx_neon"));
        assertTrue(c.e(context, "lightfx_neon"));
    }
}
