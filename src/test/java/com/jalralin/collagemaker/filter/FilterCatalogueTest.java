/*
 * Covers the filter catalogue: FilterFactory's filter and glitch lists and their lookups, and
 * FilterManager's shared id map. It also covers the availability rule for a filter that belongs to
 * a store pack, and FilterParams copying and Java serialization. The preferences from c.d(context)
 * are cleared before each test, so unlock and Pro flags set by one test do not leak into the next.
 */
package com.jalralin.collagemaker.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.core.app.c;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import unnamed.FilterItem;
import unnamed.FilterItem2;
import unnamed.FilterParams;

/**
 * The photo filter and glitch lists, the availability rule of a store pack's filters (Pro or the
 * pack unlocked) and the filter params' copies.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterCatalogueTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        c.d(context).edit().clear().apply();
    }

    @Test
    public void theListsStartWithNoneAndAnUnknownIdFallsBackToIt() {
        List<FilterItem> filters = FilterFactory.getFilterItems(context);
        // Both lists begin with a None entry, whose params are the original (unfiltered) ones.
        assertTrue(filters.get(0).getParams().isOriginal());
        // Filter id 10001 sits right after None, at position 1.
        assertEquals(1, FilterFactory.findItemPosition(filters, 10001));
        // The two lookups fall back differently: the position of an unknown id is 0 (None), but
        // findItem returns null.
        assertEquals("an unknown id falls back to None", 0, FilterFactory.findItemPosition(filters, 424242));
        assertNull(FilterFactory.findItem(filters, 424242));
        assertTrue(FilterFactory.getGlitchItems(context).get(0).getParams().isOriginal());

        // One map finds filters and glitches by id.
        assertEquals(10001, FilterManager.getInstance().getFilterMap().get(10001).getParams().getFilterId());
        // The same map also answers for glitches, and a glitch's id is read through getEffectId.
        assertEquals(32794, FilterManager.getInstance().getFilterMap().get(32794).getParams().getEffectId());
    }

    @Test
    public void aPackFilterNeedsProOrItsPackUnlocked() throws Exception {
        FilterItem2 pack = FilterItem2.fromJson(new JSONObject()
                .put("packageID", "vhs.vaporwave.glitcheffects.glitchphotoeditor.filter_test")
                .put("activeType", 1)
                .put("count", 2)
                .put("color", "#FF8970"));
        FilterParams params = new FilterParams();
        params.setFilterId(77);
        // The unlock name ties the filter to the pack's name, which is the key used by the lock
        // calls below.
        params.setUnlockName(pack.name);
        FilterItem item = new FilterItem("T1", 0, params);
        item.setPackage(pack, 1, "http://localhost/filter_test1.png", "/nowhere/thumb1.jpg");

        // The group name is the part of packageID after its last dot, so
        // "...glitchphotoeditor.filter_test" gives "filter_test".
        assertEquals("filter_test", item.getGroupName());
        assertTrue(item.isPaid());
        assertFalse("locked until unlocked", FilterFactory.isItemAvailable(context, item));

        // After this call with false, the same item counts as available.
        c.a(context, pack.name, false);
        assertTrue(FilterFactory.isItemAvailable(context, item));

        // Called again with true, so the availability asserted next can only come from the Pro
        // flag.
        c.a(context, pack.name, true);
        c.d(context).edit().putBoolean("SubscribePro", true).apply();
        assertTrue("Pro opens every pack", FilterFactory.isItemAvailable(context, item));
    }

    @Test
    public void paramsCopyAndParcelApart() throws Exception {
        FilterParams params = new FilterParams();
        params.setFilterId(10001);
        params.setIntensity(0.4f);
        FilterParams copy = params.clone();
        copy.setIntensity(0.9f);
        // The copy's light FX matrix is changed in place. The original must still read 1 at index
        // 0, which shows the array was copied, not shared.
        copy.getLightFxMatrix()[0] = 5;
        assertEquals(0.4f, params.getIntensity(), 0);
        assertEquals(1f, params.getLightFxMatrix()[0], 0);

        // The video side parcels the params as a Serializable.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The params are written with standard Java serialization and read back, so a field that
        // cannot be serialized would fail here.
        new ObjectOutputStream(bytes).writeObject(params);
        FilterParams read = (FilterParams) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(10001, read.getFilterId());
        assertTrue(read.isValid());
        // Fresh params are not valid, while the read-back params with filter id 10001 are.
        assertFalse(new FilterParams().isValid());
    }
}
