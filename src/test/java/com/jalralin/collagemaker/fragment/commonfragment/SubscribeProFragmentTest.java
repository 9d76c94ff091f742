/*
 * Subscribing to Pro from the home screen. A helper opens MainActivity, presses its Pro button,
 * and checks that SubscribeProFragment is shown with PRO_FROM set to "Main". Each test then
 * presses the fragment's purchase button and checks the Pro state, the fragments shown and any
 * dialog. LocalStore is started before each test, and test purchases are consumed afterwards, so a
 * purchase from one test never leaves Pro on for the next. The store package is instrumented so
 * its code runs under Robolectric's looper and clock.
 */
package com.jalralin.collagemaker.fragment.commonfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import androidx.core.app.c;

import com.android.billingclient.api.BillingClient;
import com.jalralin.collagemaker.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import store.LocalStore;
import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Subscribing to Pro from the home screen's Pro button: the billing stand-in answers unpaid, so Pro
 * stays locked; only a purchase billing reports (made by the test) turns Pro on and shows the
 * celebration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "store")
public class SubscribeProFragmentTest {
    /**
     * The subscription product id that testPurchase records a purchase for.
     */
    private static final String PRO_SKU = "vhs.vaporwave.glitcheffects.glitchphotoeditor.glitchcampro";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalStore.start(app);
    }

    @After
    public void tearDown() {
        LocalStore.consumeTestPurchases(app);
    }

    private MainActivity openProFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.fq).performClick();
        // Two seconds of looper time let delayed posts, such as the fragment's entry, run before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(c.c(main, SubscribeProFragment.class));
        // The "PRO_FROM" argument records which screen opened the Pro page.
        assertEquals("Main", c.a(main, SubscribeProFragment.class).getArguments().getString("PRO_FROM"));
        return main;
    }

    @Test
    public void theProScreenOpensFromHomeAndAPurchaseAttemptEndsUnpaid() {
        MainActivity main = openProFromHome();
        SubscribeProFragment pro = (SubscribeProFragment) c.a(main, SubscribeProFragment.class);
        pro.getView().findViewById(R.id.y7).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(c.h(app));
        // The stored SubscribePro preference stays false, not just the in-memory check.
        assertFalse(c.d(app).getBoolean("SubscribePro", false));
        assertTrue(c.c(main, SubscribeProFragment.class));
        assertNull(c.a(main, ProCelebrateFrament.class));
        // Unpaid, the store offers the purchase again.
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(retry);
        assertTrue(retry.isShowing());
    }

    @Test
    public void aPurchaseBillingReportsTurnsProOnAndShowsTheCelebration() {
        MainActivity main = openProFromHome();
        assertFalse(c.h(app));
        // The purchase is recorded before the click, so the purchase flow finds it and reports it
        // as paid.
        BillingClient.testPurchase("subs", PRO_SKU);
        SubscribeProFragment pro = (SubscribeProFragment) c.a(main, SubscribeProFragment.class);
        pro.getView().findViewById(R.id.y7).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(c.h(app));
        // Once paid, the Pro page is replaced by the celebration.
        assertFalse(c.c(main, SubscribeProFragment.class));
        assertTrue(c.c(main, ProCelebrateFrament.class));
    }
}
