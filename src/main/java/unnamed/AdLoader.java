/*
 * Builds lists of ad sources for result-screen cards, interstitials, rewarded video and a "funny"
 * card. Each loader adds one AdConfig per enabled network to the caller's AdItemList, reading the
 * unit ID from PrefsHelper with a fallback default. It then passes the list to a shared
 * AdOrderLoader to reorder it and returns that same list. Preferences.isAdTypeEnabled decides per
 * call whether "Admob" or "Fan" entries are added.
 */
package unnamed;

import android.content.Context;
import com.jalralin.collagemaker.appdata.Preferences;
import com.obrobex.admob.AdmobAds;
import com.obrobex.fan.FanAds;
import com.obrobex.zjad.ZjadAds;

public class AdLoader {
    private static AdOrderLoader instance;

    /**
     * Created on first use, then reused by every loader in this class, so all ordering calls go
     * through one AdOrderLoader.
     */
    private static AdOrderLoader getInstance() {
        if (instance == null) {
            instance = new AdOrderLoader();
        }
        return instance;
    }

    /**
     * With result 1, only the house card is added. With 4, Admob "h" and "r" cards and a Fan card
     * are added. Any other value adds nothing, but the list still goes through applyCardOrder.
     */
    public static AdItemList loadResultAds(Context context, AdItemList list, int result) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Screen width minus a 16dp margin on each side. For example, on a 1080px-wide screen
        // where 16dp is 48px, this gives 1080 - 96 = 984.
        float coverWidth = screenWidth - DensityUtils.dp2px(context, 16f) * 2;
        if (result == 1) {
            // Only the house card ad is used here, without further ordering
            AdParams params = new AdParams("");
            list.add(new AdConfig(ZjadAds.card, "n", params));
            return list;
        }
        if (result == 4) {
            if (Preferences.isAdTypeEnabled(context, "Admob")) {
                AdParams params = new AdParams(PrefsHelper.getString(context, "C_RESULT_ADMOB_H", "YOUR_ADMOB_RESULT_CARD_H_UNIT_ID"));
                list.add(new AdConfig(AdmobAds.card, "h", params));
                AdParams paramsR = new AdParams(PrefsHelper.getString(context, "C_RESULT_ADMOB_R", "YOUR_ADMOB_RESULT_CARD_R_UNIT_ID"));
                list.add(new AdConfig(AdmobAds.card, "r", paramsR));
            }
            if (Preferences.isAdTypeEnabled(context, "Fan")) {
                AdParams params = new AdParams(PrefsHelper.getString(context, "C_RESULT_FAN", "YOUR_FAN_RESULT_CARD_PLACEMENT_ID"));
                // Only Fan configs carry the cover width and no-click area. The Admob entries get
                // just their unit ID.
                params.getBundle().putFloat("cover_width", coverWidth);
                params.getBundle().putString("no_click_area", PrefsHelper.getNoClickArea(context, "ResultCard"));
                list.add(new AdConfig(FanAds.card, "h", params));
            }
        }
        getInstance().applyCardOrder(context, list, result);
        return list;
    }

    /**
     * adType 3 adds only the Admob unlock interstitial, and 4 adds the splash interstitials. Every
     * other value falls through to the result interstitials. Entries are appended in the order
     * written, which is the order applyInterstitialOrder receives.
     */
    public static AdItemList loadAdsByType(Context context, AdItemList list, int adType) {
        if (adType == 3) {
            if (Preferences.isAdTypeEnabled(context, "Admob")) {
                list.add(new AdConfig(AdmobAds.interstitial, "r", new AdParams(PrefsHelper.getString(context, "I_UNLOCK_ADMOB", "YOUR_ADMOB_UNLOCK_INTERSTITIAL_UNIT_ID"))));
            }
        } else if (adType == 4) {
            if (Preferences.isAdTypeEnabled(context, "Admob")) {
                list.add(new AdConfig(AdmobAds.interstitial, "h", new AdParams(PrefsHelper.getString(context, "I_SPLASH_ADMOB_H", "YOUR_ADMOB_SPLASH_INTERSTITIAL_UNIT_ID"))));
            }
            if (Preferences.isAdTypeEnabled(context, "Fan")) {
                list.add(new AdConfig(FanAds.interstitial, "h", new AdParams(PrefsHelper.getString(context, "I_SPLASH_FAN_H", "YOUR_FAN_SPLASH_INTERSTITIAL_PLACEMENT_ID"))));
            }
        } else {
            // In this branch, Fan is appended before the two Admob entries.
            if (Preferences.isAdTypeEnabled(context, "Fan")) {
                list.add(new AdConfig(FanAds.interstitial, "h", new AdParams(PrefsHelper.getString(context, "I_RESULT_FAN_H", "YOUR_FAN_RESULT_INTERSTITIAL_PLACEMENT_ID"))));
            }

            if (Preferences.isAdTypeEnabled(context, "Admob")) {
                list.add(new AdConfig(AdmobAds.interstitial, "h", new AdParams(PrefsHelper.getString(context, "I_RESULT_ADMOB_H", "YOUR_ADMOB_RESULT_INTERSTITIAL_H_UNIT_ID"))));
                list.add(new AdConfig(AdmobAds.interstitial, "r", new AdParams(PrefsHelper.getString(context, "I_RESULT_ADMOB_R", "YOUR_ADMOB_RESULT_INTERSTITIAL_R_UNIT_ID"))));
            }
        }
        getInstance().applyInterstitialOrder(context, list, adType);
        return list;
    }

    /**
     * Only Admob can contribute here. If it is disabled, an empty list goes to applyVideoOrder.
     */
    static AdItemList loadRewardAds(Context context, AdItemList list) {
        if (Preferences.isAdTypeEnabled(context, "Admob")) {
            AdParams params = new AdParams(PrefsHelper.getString(context, "RV_ADMOB", "YOUR_ADMOB_REWARDED_VIDEO_UNIT_ID"));
            list.add(new AdConfig(AdmobAds.rewardedVideo, "h", params));
        }
        getInstance().applyVideoOrder(context, list);
        return list;
    }

    static AdItemList loadFunnyAds(Context context, AdItemList list) {
        if (Preferences.isAdTypeEnabled(context, "Fan")) {
            // Unlike the other loaders, the funny-card IDs default to an empty string when no
            // value is stored.
            AdParams params = new AdParams(PrefsHelper.getString(context, "F_FAN_H", ""));
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // Subtracts the 16dp margin once, using TextureUtils. For example, 1080 - 48 = 1032
            // where 16dp is 48px.
            params.getBundle().putFloat("cover_width", screenWidth - TextureUtils.dp2px(context, 16f));
            params.getBundle().putString("no_click_area", PrefsHelper.getNoClickArea(context, "FunnyCard"));
            list.add(new AdConfig(FanAds.card, "h", params));
        }
        if (Preferences.isAdTypeEnabled(context, "Admob")) {
            AdParams params = new AdParams(PrefsHelper.getString(context, "F_ADMOB_H", ""));
            list.add(new AdConfig(AdmobAds.card, "h", params));
            AdParams paramsR = new AdParams(PrefsHelper.getString(context, "F_ADMOB_R", ""));
            list.add(new AdConfig(AdmobAds.card, "r", paramsR));
        }
        getInstance().applyFunnyOrder(context, list);
        return list;
    }
}
