// Stand-in for the ad SDK's house ads (the maker's own SDK, not served): the house card kind the
// app puts in its ad lists, named as HouseAdTypes matches it. No ad loads.
package com.obrobex.zjad;

public final class ZjadAds {
    public static final String card = HouseAdTypes.NATIVE;
}
