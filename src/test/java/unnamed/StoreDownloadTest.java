/*
 * Drives the store screen under Robolectric after LocalStore.start, with storage permissions
 * granted and the neon pack's folder removed. Each screen test builds a bare AppCompatActivity
 * that holds one container, calls LocalStore.loadCatalogues, adds StoreFragment and then waits
 * through LocalStore.await until the adapter holds five rows before it reads or taps any row. The
 * lock test uses no screen: it asserts on androidx.core.app.c calls and on
 * findItem(...).isLocked() while purchases are added through BillingClient.testPurchase. tearDown
 * calls LocalStore.consumeTestPurchases because those purchases sit in a static map that outlives
 * each test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.jalralin.collagemaker.activity.EditorTestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import store.LocalStore;
import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * The store against the local store stand-in: the list loads from it, a download puts the pack's
 * files where the store code reads them and the item then shows as downloaded; and the lock flags
 * of the packs follow their kind and the purchases billing reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "store")
public class StoreDownloadTest {
    /**
     * Product ids are this prefix followed by a pack name or removeads, as the purchases added in
     * the lock test show.
     */
    private static final String PREFIX = "vhs.vaporwave.glitcheffects.glitchphotoeditor.";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalStore.start(app);
        EditorTestHost.allowTaps();
        // Granted up front because Robolectric grants no runtime permission until a test asks it
        // to.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Removes any neon pack left by an earlier test, so the byte checks in the download test
        // only pass on a fresh download.
        deleteTree(new File(StoragePaths.getFilterPath("filter_neon")));
    }

    @After
    public void tearDown() {
        LocalStore.consumeTestPurchases(app);
    }

    @Test
    public void theStoreListLoadsFromTheServerAndADownloadedPackShowsAsDownloaded() throws Exception {
        AppCompatActivity host = startHost();
        LocalStore.loadCatalogues();
        host.getSupportFragmentManager().beginTransaction()
                .add(R.id.kr, new StoreFragment(), StoreFragment.class.getName()).commitNow();
        RecyclerView list = host.findViewById(R.id.ri);
        // Polled because the adapter fills after commitNow returns; five rows are the two banner
        // slots plus the three packs that the lock test counts.
        LocalStore.await("the store list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);

        // Two banner slots, then the packs in store order: free, unlock by ad, Pro.
        assertEquals("Free", actionOf(list, 2, R.id.uz).getText().toString());
        assertNotNull(actionOf(list, 3, R.id.v0));
        assertEquals("Pro", actionOf(list, 4, R.id.uy).getText().toString());

        // Tapping the free pack's action starts its download.
        actionOf(list, 2, R.id.uz).performClick();
        FilterItem2 neon = (FilterItem2) CloudStoreManager.getInstance().findItem("filter_neon");
        // Both checks are needed: the progress entry is also null before the download begins, so
        // that check alone could pass too early.
        LocalStore.await("the filter pack download", () -> CloudStoreManager.getInstance().getDownloadProgress("filter_neon") == null
                && CloudStoreManager.isPackageReady(neon));

        File folder = new File(StoragePaths.getFilterPath("filter_neon"));
        // Each served LUT image must match the saved copy byte for byte, under the pack's name:
        // lut/1.png becomes filter_neon1.png and lut/2.png becomes filter_neon2.png.
        for (int i = 1; i <= 2; i++) {
            File served = new File("stubs/store/files/glitchcam/filter/lut/" + i + ".png");
            assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(folder, "filter_neon" + i + ".png").toPath()));
        }
        // The same row now shows its action under id v1 instead of uz.
        TextView use = actionOf(list, 2, R.id.v1);
        assertEquals("Use", use.getText().toString());
    }

    @Test
    public void aPackOpensItsDetailAndBackReturnsToTheList() throws Exception {
        AppCompatActivity host = startHost();
        LocalStore.loadCatalogues();
        host.getSupportFragmentManager().beginTransaction()
                .add(R.id.kr, new StoreFragment(), StoreFragment.class.getName()).commitNow();
        RecyclerView list = host.findViewById(R.id.ri);
        LocalStore.await("the store list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);

        // Called only for its measure and layout, so row 2 has a view holder before it is looked
        // up directly.
        actionOf(list, 2, R.id.uz);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.uw).performClick();
        // Idled so that work posted by the click, such as a fragment commit, runs before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag(StoreDetailFragment.class.getName()));

        // This returns true only if a back-stack entry existed, so it also proves that the detail
        // was added to the back stack.
        assertTrue(host.getSupportFragmentManager().popBackStackImmediate());
        assertTrue("the list is back", host.findViewById(R.id.ri).isShown());
    }

    @Test
    public void aStoreThatIsDownOffersReloadWhichListsThePacksOnceItIsUp() throws Exception {
        // CloudStoreManager is a single instance shared by all tests, so packs loaded earlier
        // would otherwise fill the list without any server.
        CloudStoreManager.getInstance().getFilterList().clear();
        AppCompatActivity host = startHost();
        // The store stays down only for the fragment's first load; the finally block brings it
        // back up even if the wait fails, so later tests see a working store.
        LocalStore.setDown(true);
        try {
            host.getSupportFragmentManager().beginTransaction()
                    .add(R.id.kr, new StoreFragment(), StoreFragment.class.getName()).commitNow();
            LocalStore.await("the empty tip", () -> host.findViewById(R.id.v4).getVisibility() == View.VISIBLE);
        } finally {
            LocalStore.setDown(false);
        }

        // The reload control on the empty screen must fetch the list again now that the store is
        // up.
        host.findViewById(R.id.v8).performClick();
        RecyclerView list = host.findViewById(R.id.ri);
        LocalStore.await("the store list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        assertEquals(View.GONE, host.findViewById(R.id.v4).getVisibility());
    }

    @Test
    public void packsAreLockedByKindUntilBillingReportsAPurchase() {
        LocalStore.loadCatalogues();
        // Three packs: neon is free, dusk is unlocked by an ad and vapor is sold, as the
        // assertions below show.
        assertEquals(3, CloudStoreManager.getInstance().getFilterList().size());
        assertFalse(androidx.core.app.c.e(app, "filter_neon"));
        assertTrue(androidx.core.app.c.e(app, "filter_dusk"));
        assertTrue(androidx.core.app.c.e(app, "filter_vapor"));
        assertTrue(CloudStoreManager.getInstance().findItem("filter_dusk").isLocked());
        assertFalse(CloudStoreManager.getInstance().findItem("filter_vapor").isLocked());

        // Nothing bought: a purchase query changes no lock.
        CloudStoreManager.getInstance().restorePurchases();
        // BillingClient posts its answers to the main looper, so the looper is idled before the
        // locks are read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(androidx.core.app.c.e(app, "filter_dusk"));
        assertTrue(androidx.core.app.c.e(app, "filter_vapor"));
        assertFalse(androidx.core.app.c.h(app));

        // Remove-ads unlocks what an ad unlocks, not what is sold.
        BillingClient.testPurchase("inapp", PREFIX + "removeads");
        CloudStoreManager.getInstance().restorePurchases();
        LocalStore.await("the remove-ads purchase", () -> androidx.core.app.c.g(app));
        assertFalse(androidx.core.app.c.e(app, "filter_dusk"));
        assertTrue(androidx.core.app.c.e(app, "filter_vapor"));
        assertFalse(androidx.core.app.c.h(app));

        // The pack's own product unlocks it.
        BillingClient.testPurchase("inapp", PREFIX + "filter_vapor");
        CloudStoreManager.getInstance().restorePurchases();
        LocalStore.await("the pack purchase", () -> !androidx.core.app.c.e(app, "filter_vapor"));
        assertFalse(androidx.core.app.c.h(app));
    }

    private AppCompatActivity startHost() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme must be set before setup inflates anything, or AppCompat views fail without an
        // AppCompat theme.
        controller.get().setTheme(R.style.AppTheme);
        controller.setup();
        FrameLayout container = new FrameLayout(controller.get());
        // The fragments are added into this container id.
        container.setId(R.id.kr);
        controller.get().setContentView(container);
        return controller.get();
    }

    /**
     * The action button of the list row at the position, which carries the id of its action.
     */
    private static TextView actionOf(RecyclerView list, int position, int actionId) {
        // The list is laid out by hand at 1080 by 6000 pixels, tall enough for all five rows to
        // bind; a row below that height would have no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        TextView action = holder.itemView.findViewById(actionId);
        assertNotNull("action of row " + position, action);
        return action;
    }

    private static void deleteTree(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion;
        // delete then removes the file, and a missing path changes nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
