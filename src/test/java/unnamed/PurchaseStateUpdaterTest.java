package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import store.LocalStore;

/**
 * The Pro and remove-ads flags follow only the purchases billing reports: the SKU mapping of
 * PurchaseStateUpdater (a purchase flow itself: SubscribeProFragmentTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseStateUpdaterTest {
    /**
     * Every SKU here shares this package prefix.
     */
    private static final String PREFIX = "vhs.vaporwave.glitcheffects.glitchphotoeditor.";
    /**
     * Each of these is bought in turn by the first test.
     */
    private static final String[] PRO_SKUS = {PREFIX + "vip.permanent", PREFIX + "vip.monthly", PREFIX + "glitchcampro"};

    private Application app;
    private BillingClient client;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        client = LocalStore.connectBilling(app);
    }

    @After
    public void tearDown() {
        LocalStore.consumeTestPurchases(app);
    }

    @Test
    public void eachProSubscriptionSetsItsOwnFlagAndPro() {
        for (String sku : PRO_SKUS) {
            BillingClient.testPurchase("subs", sku);
            // run is called directly, so the preferences are updated when it returns.
            new PurchaseStateUpdater(app, "subs", client.queryPurchases("subs").getPurchasesList()).run();
            SharedPreferences prefs = androidx.core.app.c.d(app);
            for (String other : PRO_SKUS) {
                // The message is the SKU; only the purchased SKU's own key, named by its full SKU,
                // reads true.
                assertEquals(other, other.equals(sku), prefs.getBoolean(other, false));
            }
            assertTrue(androidx.core.app.c.h(app));
            assertFalse("Pro shows no ads", androidx.core.app.c.a(app));
            // Consumed inside the loop, so the next query lists only the next SKU.
            LocalStore.consumeTestPurchases(app);
        }
        // The subscription is gone from the next query: so is Pro.
        new PurchaseStateUpdater(app, "subs", client.queryPurchases("subs").getPurchasesList()).run();
        // The query after the last consume lists nothing.
        assertFalse(androidx.core.app.c.h(app));
    }

    @Test
    public void otherProductsAreNotPro() {
        // A subscription whose SKU is outside the Pro list.
        BillingClient.testPurchase("subs", PREFIX + "filter_vapor");
        BillingClient.testPurchase("inapp", PREFIX + "removeads");
        new PurchaseStateUpdater(app, "subs", client.queryPurchases("subs").getPurchasesList()).run();
        new PurchaseStateUpdater(app, "inapp", client.queryPurchases("inapp").getPurchasesList()).run();
        assertFalse(androidx.core.app.c.h(app));
        assertTrue(androidx.core.app.c.g(app));
        assertFalse(androidx.core.app.c.a(app));

        // An in-app query that lists no remove-ads purchase takes it back.
        new PurchaseStateUpdater(app, "inapp", Collections.<Purchase>emptyList()).run();
        // An empty in-app list turns the earlier result round.
        assertFalse(androidx.core.app.c.g(app));
        assertTrue(androidx.core.app.c.a(app));
    }

    @Test
    public void aFailedQueryKeepsTheFlags() {
        BillingClient.testPurchase("subs", PREFIX + "glitchcampro");
        new PurchaseStateUpdater(app, "subs", client.queryPurchases("subs").getPurchasesList()).run();
        // A null list is passed the way a failed query would pass it, and the earlier state must
        // survive it.
        new PurchaseStateUpdater(app, "subs", null).run();
        assertTrue(androidx.core.app.c.h(app));
    }
}
