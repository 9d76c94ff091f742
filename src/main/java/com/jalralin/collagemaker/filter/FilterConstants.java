/*
 * Collects the icons of the built-in colour filters once, when the class loads.
 */
package com.jalralin.collagemaker.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.FilterPresets2;
import unnamed.GlitchItem;

public class FilterConstants {
    /**
     * The bundled thumbnails of the built-in colour filters, in list order; the filter lists show
     * them while no photo thumbnail is at hand.
     */
    public static final List<Integer> PRESET_ICONS;

    static {
        List<Integer> icons = new ArrayList<>();
        // In the same order as the built-in part of FilterFactory.getFilterItems, so index i here
        // matches item i there.
        for (GlitchItem preset : FilterPresets2.filterItems) {
            icons.add(preset.iconRes);
        }
        PRESET_ICONS = Collections.unmodifiableList(icons);
    }
}
