// Stand-in for the ad SDK's AdMob ad-type names (the maker's own SDK, not served). An ad list entry
// is matched by these names; the stand-in has no ad network behind them.
package com.obrobex.admob;

public final class AdmobAdTypes {
    public static final String NATIVE = "admob_native";
    public static final String INTERSTITIAL = "admob_interstitial";
    public static final String VIDEO = "admob_video";
}
