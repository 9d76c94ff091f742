/*
 * Builds the photo editor's filter and glitch lists afresh on each call, and finds items in them
 * by id. Colour filters carry a filter id and glitches an effect id. Lookups read the effect id
 * first and fall back to the filter id. Downloaded pack filters take their ids from the hash of
 * their names. isItemAvailable alone decides whether an item may be used; the lists hold paid and
 * free items alike.
 */
package com.jalralin.collagemaker.filter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.app.c;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.CloudStoreManager;
import unnamed.FilterItem;
import unnamed.FilterItem2;
import unnamed.FilterParams;
import unnamed.FilterPresets2;
import unnamed.GlitchItem;
import unnamed.PrefsHelper;
import unnamed.StoragePaths;

/**
 * The photo side's filter and glitch lists: the colour filters of FilterPresets2.filterItems
 * followed by the filters of the store packs on show, and the glitch presets of
 * FilterPresets2.filters.
 */
public class FilterFactory {

    /**
     * Device models known to render the filters, so the start-up GPU test is skipped on them.
     * The cloud setting "imageFilterWhiteList" replaces it.
     */
    public static final Set<String> DEFAULT_WHITE_LIST = new HashSet<>();

    /**
     * The start-up GPU test runs unless the cloud setting turns it off.
     */
    public static boolean isGpuTestEnabled(Context context) {
        return PrefsHelper.getBoolean(context, "imageFilterGpuTest", true);
    }

    public static List<FilterItem> getFilterItems(Context context) {
        // Built-in filters always come before pack filters, so their positions do not change as
        // packs appear.
        List<FilterItem> items = new ArrayList<>();
        for (GlitchItem preset : FilterPresets2.filterItems) {
            FilterParams params = new FilterParams();
            params.setFilterId(preset.id);
            params.setFilterName(preset.eventName);
            items.add(new FilterItem(context.getString(preset.title), preset.color, params));
        }
        // Each pack of the store gives count filters: file i is "<name>i.png" in the pack's folder,
        // downloaded from packageUrl + i, with its thumbnail "thumb<i>.jpg" beside it.
        for (FilterItem2 pack : CloudStoreManager.getInstance().getVisibleFilters()) {
            String folder = StoragePaths.getFilterPath(pack.name);
            String ext = pack.noExt ? "" : ".png";
            for (int i = 1; i <= pack.count; i++) {
                FilterParams params = new FilterParams();
                // The id is the hash of the name and number, e.g. ("retro" + 3).hashCode() for
                // item 3 of pack "retro".
                params.setFilterId((pack.name + i).hashCode());
                params.setFilterName(pack.name + i);
                params.setFilterCategory(pack.name);
                params.setLookupPath(folder + "/" + pack.name + i + ext);
                params.setUnlockName(pack.name);
                // The caption is the prefix plus the number, e.g. prefix "R" gives "R3" and no
                // prefix gives "3".
                String name = (TextUtils.isEmpty(pack.prefix) ? "" : pack.prefix) + i;
                // An unset colour falls back to grey. A set one goes through Color.parseColor,
                // which throws on a string it cannot parse.
                int color = TextUtils.isEmpty(pack.color) ? Color.GRAY : Color.parseColor(pack.color);
                FilterItem item = new FilterItem(name, color, params);
                // The download address and thumbnail follow the file name. With noExt false, item
                // 3 comes from packageUrl + "3.png" and its thumbnail is folder + "/thumb3.jpg";
                // with noExt both lose their extension. No packageUrl leaves the address null.
                item.setPackage(pack, i, pack.packageUrl == null ? null : pack.packageUrl + i + ext,
                        folder + "/thumb" + i + (pack.noExt ? "" : ".jpg"));
                items.add(item);
            }
        }
        return items;
    }

    public static List<FilterItem> getGlitchItems(Context context) {
        List<FilterItem> items = new ArrayList<>();
        for (GlitchItem preset : FilterPresets2.filters) {
            FilterParams params = new FilterParams();
            params.setEffectId(preset.id);
            // Id 0 is the no-glitch entry: it gets a fixed name and no strength slider.
            if (preset.id == 0) {
                params.setEffectName("No Glitch");
            } else {
                params.setEffectName(getEffectFilterName(preset.eventName));
                params.setStrengthAdjustable(true);
                // Every other glitch starts at strength 100, with the slider enabled.
                params.setEffectStrength(100);
            }
            FilterItem item = new FilterItem(context.getString(preset.title), preset.color, params);
            item.setGlitch(preset.eventName, unnamed.FilterFactory.hasFlag(preset.id));
            items.add(item);
        }
        return items;
    }

    /**
     * The gpuimage effect filter that draws a preset: "Droste" is GPUDrosteFilter and a second
     * version such as "BadTV2" is GPUBadTVFilterV2. A preset with no such filter draws nothing on
     * a photo.
     */
    static String getEffectFilterName(String preset) {
        if (preset.endsWith("2")) {
            return "GPU" + preset.substring(0, preset.length() - 1) + "FilterV2";
        }
        return "GPU" + preset + "Filter";
    }

    /**
     * The id a list item is found by: its glitch's for a glitch, else its filter's.
     */
    private static int getId(FilterItem item) {
        FilterParams params = item.getParams();
        // An item whose effect id is 0 is matched by its filter id instead.
        return params.getEffectId() != 0 ? params.getEffectId() : params.getFilterId();
    }

    public static FilterItem findItem(List<FilterItem> items, int id) {
        int position = indexOf(items, id);
        // Null for an id the list lacks and for a null list.
        return position == -1 ? null : items.get(position);
    }

    /**
     * The item's position, or 0 (the "None" entry) for an id the list lacks.
     */
    public static int findItemPosition(List<FilterItem> items, int id) {
        // indexOf's -1 is raised to 0, so an unknown id selects the first entry rather than
        // nothing.
        return Math.max(0, indexOf(items, id));
    }

    private static int indexOf(List<FilterItem> items, int id) {
        if (items != null) {
            // A linear scan; if two items share an id, the first one wins.
            for (int i = 0; i < items.size(); i++) {
                if (getId(items.get(i)) == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A free item, or a paid one while Pro or once its pack is unlocked. A paid item with no pack
     * (a Pro glitch) needs Pro. No item counts as available.
     */
    public static boolean isItemAvailable(Context context, FilterItem item) {
        // Tested left to right, so a null item returns before isPaid is called, and the pack check
        // runs only when every earlier test fails.
        return item == null || !item.isPaid() || c.h(context)
                || (item.getPackageId() != null && !c.e(context, item.getPackageId()));
    }
}
