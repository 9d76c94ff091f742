/*
 * Reorders and filters a list of ad configurations using a JSON array of short order tokens read
 * from stored preferences. There is one method per placement kind: native ("funny" and card),
 * video and interstitial. Each method reads the token array for its key, maps every token to an ad
 * type constant and a one-letter level, and asks findAd for the first matching AdConfig in the
 * caller's list. Matches are gathered in token order into a fresh list, which then replaces the
 * caller's list contents, so ads named by no token are dropped. Each method returns the same list
 * object it was given.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

class AdOrderLoader {
    /**
     * Uses the "order_funny" key, and its tokens request NATIVE types from AdmobAdTypes,
     * FanAdTypes or HouseAdTypes at level h, r or n. Example: tokens ["f-n-h","a-n-h"] over a list
     * holding an AdmobAdTypes native ad at level h and a FanAdTypes native ad at level h leave the
     * list as [Fan h, Admob h], with every other entry removed.
     */
    AdItemList applyFunnyOrder(Context context, AdItemList adItemList) {
        String order = PrefsHelper.getString(context, "order_funny", "[\"a-n-h\",\"f-n-h\"，\"a-n-r\"]");
        // A null or empty stored value skips all work, and the list is returned untouched.
        if (order != null && !order.equals("")) {
            try {
                // A parse or read error jumps to the catch below before the list is cleared, so a
                // malformed value also leaves the list unchanged.
                JSONArray jSONArray = new JSONArray(order);
                // Matches collect here rather than in adItemList because findAd still searches
                // adItemList on every iteration.
                ArrayList arrayList = new ArrayList();
                for (int i = 0; i < jSONArray.length(); i++) {
                    String string = jSONArray.getString(i);
                    AdConfig adConfig = null;
                    // 65535 is the no-match marker: a token outside the switch keeps it, fails
                    // every test below, and adds nothing.
                    char index = 65535;
                    switch (string) {
                        case "s":
                            index = 4;
                            break;
                        case "a-n-h":
                            index = 0;
                            break;
                        case "a-n-l":
                            index = 5;
                            break;
                        case "a-n-r":
                            index = 1;
                            break;
                        case "f-n-h":
                            index = 2;
                            break;
                        case "f-n-r":
                            index = 3;
                            break;
                        default:
                            break;
                    }
                    // Read from the innermost branch out: indexes 5 and 4 ask for level n, 3 and 1
                    // for r, and 2 and 0 for h.
                    if (index != 0) {
                        if (index != 1) {
                            if (index != 2) {
                                if (index != 3) {
                                    if (index != 4) {
                                        if (index == 5) {
                                            adConfig = findAd(com.obrobex.admob.AdmobAdTypes.NATIVE, "n", adItemList);
                                        }
                                    } else {
                                        adConfig = findAd(com.obrobex.zjad.HouseAdTypes.NATIVE, "n", adItemList);
                                    }
                                } else {
                                    adConfig = findAd(com.obrobex.fan.FanAdTypes.NATIVE, "r", adItemList);
                                }
                            } else {
                                adConfig = findAd(com.obrobex.fan.FanAdTypes.NATIVE, "h", adItemList);
                            }
                        } else {
                            adConfig = findAd(com.obrobex.admob.AdmobAdTypes.NATIVE, "r", adItemList);
                        }
                    } else {
                        adConfig = findAd(com.obrobex.admob.AdmobAdTypes.NATIVE, "h", adItemList);
                    }
                    // A token whose ad is absent from the list is skipped. A repeated token adds
                    // the same AdConfig again, since findAd returns the first match each time.
                    if (adConfig != null) {
                        arrayList.add(adConfig);
                    }
                }
                // Replacing the contents in place keeps the caller's reference valid; only the
                // matched ads remain, in token order.
                adItemList.clear();
                adItemList.addAll(arrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return adItemList;
    }

    AdItemList applyCardOrder(Context context, AdItemList adItemList, int i) {
        // An i of 2 or 3 selects the "order_card_home" key, and any other value selects
        // "order_card_result". For example, i = 3 reads the home order and i = 1 reads the result
        // order.
        String order = PrefsHelper.getString(context, (i == 2 || i == 3) ? "order_card_home" : "order_card_result", "[\"a-n-h\",\"f-n-h\",\"a-n-m\",\"a-n-r\"]");
        if (order != null && !order.equals("")) {
            try {
                JSONArray jSONArray = new JSONArray(order);
                ArrayList arrayList = new ArrayList();
                for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                    String string = jSONArray.getString(i2);
                    AdConfig adConfig = null;
                    // Same token handling as applyFunnyOrder, except that no Admob token asks for
                    // level n here, so index 4 (HouseAdTypes) is the only n-level lookup. Tokens
                    // without a case contribute nothing.
                    char index = 65535;
                    switch (string) {
                        case "s":
                            index = 4;
                            break;
                        case "a-n-h":
                            index = 0;
                            break;
                        case "a-n-r":
                            index = 1;
                            break;
                        case "f-n-h":
                            index = 2;
                            break;
                        case "f-n-r":
                            index = 3;
                            break;
                        default:
                            break;
                    }
                    if (index != 0) {
                        if (index != 1) {
                            if (index != 2) {
                                if (index != 3) {
                                    if (index == 4) {
                                        adConfig = findAd(com.obrobex.zjad.HouseAdTypes.NATIVE, "n", adItemList);
                                    }
                                } else {
                                    adConfig = findAd(com.obrobex.fan.FanAdTypes.NATIVE, "r", adItemList);
                                }
                            } else {
                                adConfig = findAd(com.obrobex.fan.FanAdTypes.NATIVE, "h", adItemList);
                            }
                        } else {
                            adConfig = findAd(com.obrobex.admob.AdmobAdTypes.NATIVE, "r", adItemList);
                        }
                    } else {
                        adConfig = findAd(com.obrobex.admob.AdmobAdTypes.NATIVE, "h", adItemList);
                    }
                    if (adConfig != null) {
                        arrayList.add(adConfig);
                    }
                }
                // As above, the caller's list is rewritten only after every token has been looked
                // up.
                adItemList.clear();
                adItemList.addAll(arrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return adItemList;
    }

    AdItemList applyVideoOrder(Context context, AdItemList adItemList) {
        // Video tokens resolve to VIDEO types: Admob at level h or r, and Fan at level r.
        String order = PrefsHelper.getString(context, "order_video", "[\"a-v-h\"]");
        if (order != null && !order.equals("")) {
            try {
                JSONArray jSONArray = new JSONArray(order);
                ArrayList arrayList = new ArrayList();
                for (int i = 0; i < jSONArray.length(); i++) {
                    String string = jSONArray.getString(i);
                    AdConfig adConfig = null;
                    char index = 65535;
                    // Dispatches on the string hash first and then confirms with equals, so a
                    // different string that shares one of these hashes still keeps the 65535
                    // marker.
                    int hashCode = string.hashCode();
                    if (hashCode != 91037029) {
                        if (hashCode != 91037039) {
                            if (hashCode == 95654644 && string.equals("f-v-r")) {
                                index = 2;
                            }
                        } else if (string.equals("a-v-r")) {
                            index = 1;
                        }
                    } else if (string.equals("a-v-h")) {
                        index = 0;
                    }
                    // Index 0 takes the outer else, 1 the middle else, and 2 the innermost test.
                    if (index != 0) {
                        if (index != 1) {
                            if (index == 2) {
                                adConfig = findAd(com.obrobex.fan.FanAdTypes.VIDEO, "r", adItemList);
                            }
                        } else {
                            adConfig = findAd(com.obrobex.admob.AdmobAdTypes.VIDEO, "r", adItemList);
                        }
                    } else {
                        adConfig = findAd(com.obrobex.admob.AdmobAdTypes.VIDEO, "h", adItemList);
                    }
                    if (adConfig != null) {
                        arrayList.add(adConfig);
                    }
                }
                adItemList.clear();
                adItemList.addAll(arrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return adItemList;
    }

    /**
     * i picks both the preference key and its fallback array: 3 gives the unlock key, 4 the splash
     * key, and any other value the result key with a four-token fallback.
     */
    AdItemList applyInterstitialOrder(Context context, AdItemList adItemList, int i) {
        String str;
        String str2;
        if (i == 3) {
            str = "order_interstitial_unlock";
            str2 = "[\"a-i-r\"]";
        } else if (i == 4) {
            str = "order_interstitial_splash";
            str2 = "[\"a-i-h\"]";
        } else {
            str2 = "[\"a-i-h\",\"f-i-h\",\"a-i-m\", \"a-i-r\"]";
            str = "order_interstitial_result";
        }
        String order = PrefsHelper.getString(context, str, str2);
        if (order != null && !order.equals("")) {
            try {
                JSONArray jSONArray = new JSONArray(order);
                ArrayList arrayList = new ArrayList();
                for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                    String string = jSONArray.getString(i2);
                    AdConfig adConfig = null;
                    char index = 65535;
                    switch (string) {
                        case "a-i-h":
                            index = 0;
                            break;
                        case "a-i-m":
                            index = 1;
                            break;
                        case "a-i-r":
                            index = 2;
                            break;
                        case "f-i-r":
                            index = 3;
                            break;
                        case "f-i-h":
                            index = 4;
                            break;
                        case "a-i-l":
                            index = 5;
                            break;
                        case "f-i-l":
                            index = 6;
                            break;
                        default:
                            break;
                    }
                    // The 65535 marker matches no case and leaves adConfig null. Levels h, m, r
                    // and n are all requested here; m appears in no other method of this class.
                    switch (index) {
                        case 0:
                            adConfig = findAd(com.obrobex.admob.AdmobAdTypes.INTERSTITIAL, "h", adItemList);
                            break;
                        case 1:
                            adConfig = findAd(com.obrobex.admob.AdmobAdTypes.INTERSTITIAL, "m", adItemList);
                            break;
                        case 2:
                            adConfig = findAd(com.obrobex.admob.AdmobAdTypes.INTERSTITIAL, "r", adItemList);
                            break;
                        case 3:
                            adConfig = findAd(com.obrobex.fan.FanAdTypes.INTERSTITIAL, "r", adItemList);
                            break;
                        case 4:
                            adConfig = findAd(com.obrobex.fan.FanAdTypes.INTERSTITIAL, "h", adItemList);
                            break;
                        case 5:
                            adConfig = findAd(com.obrobex.admob.AdmobAdTypes.INTERSTITIAL, "n", adItemList);
                            break;
                        case 6:
                            adConfig = findAd(com.obrobex.fan.FanAdTypes.INTERSTITIAL, "n", adItemList);
                            break;
                    }
                    if (adConfig != null) {
                        arrayList.add(adConfig);
                    }
                }
                adItemList.clear();
                adItemList.addAll(arrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return adItemList;
    }

    // an empty level only matches an ad without a level
    private AdConfig findAd(String str, String str2, AdItemList adItemList) {
        // Linear scan in list order: the first AdConfig whose type equals str and whose level rule
        // holds is returned. Every call in this class passes a non-empty level, so only the second
        // level test below can succeed for them.
        Iterator<AdConfig> it = adItemList.iterator();
        while (it.hasNext()) {
            AdConfig next = it.next();
            if (next.getAdType().equals(str)) {
                if (TextUtils.isEmpty(str2) && TextUtils.isEmpty(next.getLevel())) {
                    return next;
                }
                // A non-empty level must equal the ad's level exactly, and an ad with no level
                // never matches a non-empty request.
                if (!TextUtils.isEmpty(str2) && !TextUtils.isEmpty(next.getLevel()) && str2.equals(next.getLevel())) {
                    return next;
                }
            }
        }
        // Null tells the callers to skip the token.
        return null;
    }
}
