/*
 * Gathers both photo lists into one map keyed by id, on demand.
 */
package com.jalralin.collagemaker.filter;

import android.content.Context;

import com.jalralin.collagemaker.CollageMakerApplication;

import java.util.HashMap;
import java.util.Map;

import unnamed.FilterItem;

/**
 * Looks up filters and glitches of the photo lists by id.
 */
public class FilterManager {
    private static final FilterManager instance = new FilterManager();

    public static FilterManager getInstance() {
        return instance;
    }

    /**
     * Every glitch by its effect id and every filter by its filter id. The ids of the two lists
     * differ, except 0 for their "None" entries.
     */
    public Map<Integer, FilterItem> getFilterMap() {
        Context context = CollageMakerApplication.getContext();
        // Rebuilt from freshly made lists on every call.
        Map<Integer, FilterItem> map = new HashMap<>();
        for (FilterItem item : FilterFactory.getGlitchItems(context)) {
            map.put(item.getParams().getEffectId(), item);
        }
        // Filters go in after glitches, so where an id is in both lists, the filter entry replaces
        // the glitch.
        for (FilterItem item : FilterFactory.getFilterItems(context)) {
            map.put(item.getParams().getFilterId(), item);
        }
        return map;
    }
}
