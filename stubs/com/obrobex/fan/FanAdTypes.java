// Stand-in for the ad SDK's Facebook Audience Network ad-type names (the maker's own SDK, not
// served). An ad list entry is matched by these names; no ad network stands behind them.
package com.obrobex.fan;

public final class FanAdTypes {
    public static final String NATIVE = "fan_native";
    public static final String INTERSTITIAL = "fan_interstitial";
    public static final String VIDEO = "fan_video";
}
