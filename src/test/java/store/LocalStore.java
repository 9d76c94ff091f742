package store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import unnamed.CloudStoreManager;
import unnamed.PrefsHelper;

/**
 * The local store stand-in for tests. The app reads the store's address once per process (when
 * its config class loads), so each test sandbox runs one server and points the "store_base_url"
 * setting at it before anything reads it. Test classes using it carry
 * {@code @Config(instrumentedPackages = "store")}, which gives them a sandbox of their own.
 */
public final class LocalStore {
    /**
     * Null until start runs; after setDown(true) it still refers to the stopped instance until
     * setDown(false) replaces it.
     */
    private static StoreServer server;
    private static int downPort;

    private LocalStore() {
    }

    public static synchronized StoreServer start(Context context) throws IOException {
        if (server == null) {
            // Files are served from the stubs folder relative to the working directory; the second
            // argument is the port, as the restart in setDown shows.
            server = new StoreServer(new File("stubs/store/files"), 0);
        }
        // commit writes synchronously, so the URL is stored before anything reads the setting.
        PrefsHelper.getPrefs(context).edit().putString("store_base_url", server.getBaseUrl()).commit();
        return server;
    }

    /**
     * Takes the server down, or brings it up again at the same address.
     */
    public static synchronized void setDown(boolean down) throws IOException {
        if (down) {
            // The port is saved before stopping so the restart binds the same address the settings
            // already point at.
            downPort = server.getPort();
            server.stop();
        } else {
            // Without an earlier setDown(true), downPort is still 0 here.
            server = new StoreServer(new File("stubs/store/files"), downPort);
        }
    }

    /**
     * Runs the main looper (and lets the download threads work) until the condition holds.
     */
    public static void await(String what, BooleanSupplier condition) {
        // Counted in real sleeps: the clock the sandbox shows stands still.
        for (int waited = 0; !condition.getAsBoolean(); waited += 10) {
            // Only the 10 ms sleeps are counted, so the limit is about 20 s of sleeping; time
            // spent in the condition and in idle comes on top of that.
            if (waited > 20000) {
                fail("timed out waiting for " + what);
            }
            // Runs callbacks that background work has posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle drains work posted in the same pass that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Loads the catalogues from the server anew (this test's files and settings start empty) and
     * waits for the filter catalogue.
     */
    public static void loadCatalogues() {
        // A one-element array, so the lambda can change a value it captures.
        boolean[] filtersLoaded = {false};
        CloudStoreManager.StateListener listener = (type, ok) -> {
            // Only a successful result of type 1 ends the wait; failures or other types keep it
            // waiting until the timeout fails the test.
            if (type == 1 && ok) {
                filtersLoaded[0] = true;
            }
        };
        // The listener is registered before syncStore, so a fast result is not missed.
        CloudStoreManager.getInstance().addStateListener(listener);
        CloudStoreManager.getInstance().syncStore();
        await("the filter catalogue", () -> filtersLoaded[0]);
        // Not reached if await fails, so the listener then stays registered in the singleton.
        CloudStoreManager.getInstance().removeStateListener(listener);
    }

    /**
     * A billing client connected to the billing stand-in.
     */
    public static BillingClient connectBilling(Context context) {
        // Purchase updates are ignored; callers query purchases themselves.
        BillingClient client = BillingClient.newBuilder(context).setListener((code, purchases) -> {
        }).build();
        // Setup results are ignored, and callers use the client straight after this returns.
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        return client;
    }

    /**
     * Takes back the purchases a test made through BillingClient.testPurchase.
     */
    public static void consumeTestPurchases(Context context) {
        BillingClient client = connectBilling(context);
        // Both product types are cleared, so no subscription or in-app purchase carries over.
        for (String type : new String[]{"subs", "inapp"}) {
            for (Purchase purchase : client.queryPurchases(type).getPurchasesList()) {
                // Consumption reports back asynchronously; the idle below runs posted callbacks
                // before the connection is ended.
                client.consumeAsync(purchase.getPurchaseToken(), (code, token) -> {
                });
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        client.endConnection();
    }
}
