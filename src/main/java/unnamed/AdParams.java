/*
 * Holds a fixed unit id and a Bundle made empty for each instance; callers write settings into the
 * returned bundle itself.
 */
package unnamed;

import android.os.Bundle;

/**
 * The ad unit id of one ad network entry, with extra settings for that network in a bundle.
 */
public class AdParams {
    private final String unitId;
    private final Bundle bundle = new Bundle();

    public AdParams(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
