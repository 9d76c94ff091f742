package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import store.LocalStore;

/**
 * The Pro and remove-ads flags follow only the purchases billing reports: the SKU mapping of
 * PurchaseStateUpdater, and a purchase flow on the billing stand-in, which answers unpaid unless a
 * test made the purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseStateUpdaterTest {
    private static final String PREFIX = "vhs.vaporwave.glitcheffects.glitchphotoeditor.";
    private static final String[] PRO_SKUS = {PREFIX + "vip.permanent", PREFIX + "vip.monthly", PREFIX + "glitchcampro"};

    private Application app;
    private BillingClient client;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        client = BillingClient.newBuilder(app).setListener((code, purchases) -> {
        }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @After
    public void tearDown() {
        LocalStore.consumeTestPurchases(app);
    }

    @Test
    public void eachProSubscriptionSetsItsOwnFlagAndPro() {
        for (String sku : PRO_SKUS) {
            BillingClient.testPurchase("subs", sku);
            new PurchaseStateUpdater(app, "subs", client.queryPurchases("subs").getPurchasesList()).run();
            SharedPreferences prefs = androidx.core.app.c.d(app);
            for (String other : PRO_SKUS) {
                assertEquals(other, other.equals(sku), prefs.getBoolean(other, false));
            }
            assertTrue(androidx.core.app.c.h(app));
            LocalStore.consumeTestPurchases(app);
        }
        // The subscription is gone from the next query: so is Pro.
        new PurchaseStateUpdater(app, "subs", client.queryPurchases("subs").getPurchasesList()).run();
        assertFalse(androidx.core.app.c.h(app));
    }

    @Test
    public void otherProductsAreNotPro() {
        BillingClient.testPurchase("subs", PREFIX + "filter_vapor");
        BillingClient.testPurchase("inapp", PREFIX + "removeads");
        new PurchaseStateUpdater(app, "subs", client.queryPurchases("subs").getPurchasesList()).run();
        new PurchaseStateUpdater(app, "inapp", client.queryPurchases("inapp").getPurchasesList()).run();
        assertFalse(androidx.core.app.c.h(app));
        assertTrue(androidx.core.app.c.g(app));
        assertFalse(androidx.core.app.c.a(app));

        // An in-app query that lists no remove-ads purchase takes it back.
        new PurchaseStateUpdater(app, "inapp", Collections.<Purchase>emptyList()).run();
        assertFalse(androidx.core.app.c.g(app));
        assertTrue(androidx.core.app.c.a(app));
    }

    @Test
    public void aFailedQueryKeepsTheFlags() {
        BillingClient.testPurchase("subs", PREFIX + "glitchcampro");
        new PurchaseStateUpdater(app, "subs", client.queryPurchases("subs").getPurchasesList()).run();
        new PurchaseStateUpdater(app, "subs", null).run();
        assertTrue(androidx.core.app.c.h(app));
    }

    @Test
    public void aPurchaseFlowEndsUnpaidUnlessBillingHasThePurchase() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> codes = new ArrayList<>();
        List<List<Purchase>> results = new ArrayList<>();
        BillingManager billing = new BillingManager(app, (code, purchases) -> {
            codes.add(code);
            results.add(purchases);
        }, false);
        billing.launchPurchaseFlow(activity, PREFIX + "glitchcampro", "subs");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(1), codes);
        assertNull(results.get(0));
        assertFalse(androidx.core.app.c.h(app));

        BillingClient.testPurchase("subs", PREFIX + "glitchcampro");
        billing.launchPurchaseFlow(activity, PREFIX + "glitchcampro", "subs");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, (int) codes.get(1));
        assertEquals(PREFIX + "glitchcampro", results.get(1).get(0).getSku());
        billing.destroy();
    }
}
