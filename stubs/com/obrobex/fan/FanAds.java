// Stand-in for the ad SDK's Facebook Audience Network ads (the maker's own SDK, not served): the
// ad kinds the app puts in its ad lists, named as FanAdTypes matches them. No ad loads.
package com.obrobex.fan;

public final class FanAds {
    public static final String card = FanAdTypes.NATIVE;
    public static final String interstitial = FanAdTypes.INTERSTITIAL;
}
