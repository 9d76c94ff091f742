/*
 * Immutable holder of one ad entry's type, price level and parameters, set once in the constructor
 * and read through getters. Nothing is checked, so any of them may be null.
 */
package unnamed;

/**
 * One entry of an ad list: the ad kind (an ad-type name of the ad SDK), its price level ("h"
 * high, "r" regular, "n" none) and its parameters.
 */
public class AdConfig {
    private final String adType;
    private final String level;
    private final AdParams params;

    public AdConfig(String adType, String level, AdParams params) {
        this.adType = adType;
        this.level = level;
        this.params = params;
    }

    public String getAdType() {
        return adType;
    }

    public String getLevel() {
        return level;
    }

    public AdParams getParams() {
        return params;
    }
}
