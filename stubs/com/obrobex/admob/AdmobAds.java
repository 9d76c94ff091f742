// Stand-in for the ad SDK's AdMob ads (the maker's own SDK, not served): the ad kinds the app puts
// in its ad lists, under the same names the ordering matches them by (AdmobAdTypes). No ad loads.
package com.obrobex.admob;

public final class AdmobAds {
    public static final String card = AdmobAdTypes.NATIVE;
    public static final String interstitial = AdmobAdTypes.INTERSTITIAL;
    public static final String rewardedVideo = AdmobAdTypes.VIDEO;
}
