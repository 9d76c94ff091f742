/*
 * Keeps the store catalogue of stickers, filters, light effects, frames, music and fonts: it loads
 * each category from a JSON file in app storage, fetches a newer file from the server when the
 * update config announces a higher version, downloads item files, and links items to in-app
 * purchases. Loaders run on background pools, clear and refill shared synchronized lists, then
 * post a message to a main-looper Handler that queries missing prices and tells StateListeners
 * which category changed. Every download event passes through one internal DownloadListener, which
 * moves to the main looper, records per-key state, updates the visible lists and passes the event
 * on to registered listeners. Billing results arrive through two callbacks built in the
 * constructor, which write per-item flags to preferences and start downloads. syncStore is the
 * usual entry point: it loads empty categories, checks purchases and refreshes the update config.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.AnalyticsEvent;
import com.jalralin.collagemaker.appdata.Preferences;
import com.obrobex.baseadlib.service.DownloadService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

@SuppressLint("CheckResult")
public class CloudStoreManager {

    /**
     * Created lazily by getInstance; all state below belongs to this single object.
     */
    private static CloudStoreManager instance;
    /**
     * Called by notifyStateChanged, which walks this list under its own lock instead of a copy, so
     * a listener that adds or removes state listeners from inside onStateChanged makes the walk
     * throw; the exception is caught and logged and the remaining listeners are skipped.
     */
    private final List<StateListener> stateListeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Built in the constructor with the purchase-result callback; its query listener is set right
     * after it.
     */
    private BillingManager billingHelper;
    /**
     * Receives every purchase query result before this class handles that result.
     */
    private BillingManager.PurchaseListener purchaseListener;
    /**
     * Stays null until startUnlockTimer creates the timer, and that method never creates a second
     * one.
     */
    private Timer checkTimer;
    /**
     * Set by purchase() and compared against SKUs in the purchase callback; nothing here clears
     * it, so it keeps the last product passed to purchase().
     */
    private String pendingProductId;
    /**
     * Weak so a finished activity can still be collected; the code 0 purchase path clears it, and
     * the code 1 and code 7 paths read it to show dialogs.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Reused and rebuilt on every getCategories call, so a map returned earlier changes when the
     * method is called again.
     */
    private LinkedHashMap<String, ArrayList<BaseMusicInfo>> categories = new LinkedHashMap<>();

    /**
     * One flag per server JSON file keeps a second download of that file from starting while one
     * is running. Each updater sets its flag before queuing the download and clears it in both the
     * success and failure callbacks. syncStore sets configUpdating; it is the only flag with
     * package access.
     */
    AtomicBoolean configUpdating = new AtomicBoolean(false);
    private AtomicBoolean stickerUpdating = new AtomicBoolean(false);
    private AtomicBoolean filterUpdating = new AtomicBoolean(false);
    private AtomicBoolean lightFxUpdating = new AtomicBoolean(false);
    private AtomicBoolean frameUpdating = new AtomicBoolean(false);
    private AtomicBoolean musicUpdating = new AtomicBoolean(false);
    private AtomicBoolean fontUpdating = new AtomicBoolean(false);

    /**
     * Per-key download state: 0 at start, then the reported progress, -1 after a failure, and the
     * key is removed on success. An absent key means no download is known. Every write happens on
     * the main looper, because each callback first reposts itself there.
     */
    private Map<String, Integer> downloadStates = new HashMap<>();
    /**
     * Copied before each fan-out, so a download listener may add or remove listeners while it is
     * being called.
     */
    private final List<DownloadListener> downloadListeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Sink for all download events in this class; downloadFiles, downloadItem and the single-file
     * methods report here, never straight to downloadListeners.
     */
    private DownloadListener downloadCallback = new DownloadListener() {
        @Override
        public void onDownloadStart(String key) {
            // A null key is dropped before any logging or state change. Downloads grouped under a
            // null key (downloadFiles(null, ...)) therefore report only through their per-task
            // keys.
            if (key == null) {
                return;
            }
            ViewHelper.logSelectContent(CollageMakerApplication.getContext(), "Store_Download", "DownloadStart");
            ViewHelper.logSelectContent(CollageMakerApplication.getContext(), "Store_Download", key);
            // An event raised on a worker thread is posted as message 225 with the key and the
            // method returns; the handler calls it again on the main looper, and only that second
            // pass writes downloadStates and calls the listeners.
            if (Looper.myLooper() != handler.getLooper()) {
                handler.obtainMessage(225, key).sendToTarget();
                return;
            }
            downloadStates.put(key, 0);

            try {
                // A listener that throws ends the loop for the listeners after it; the exception
                // is logged, not passed on.
                for (DownloadListener listener : new ArrayList<>(downloadListeners)) {
                    if (listener != null) {
                        listener.onDownloadStart(key);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.logException(e);
            }
        }

        @Override
        public void onDownloadProgress(String key, int progress) {
            if (key == null) {
                return;
            }
            if (Looper.myLooper() != handler.getLooper()) {
                // The progress value travels in arg1 and the key in obj, and case 226 unpacks them
                // the same way.
                handler.obtainMessage(226, progress, 0, key).sendToTarget();
                return;
            }
            downloadStates.put(key, progress);

            try {
                for (DownloadListener listener : new ArrayList<>(downloadListeners)) {
                    if (listener != null) {
                        listener.onDownloadProgress(key, progress);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.logException(e);
            }
        }

        @Override
        public void onDownloadSuccess(String key) {
            if (key == null) {
                return;
            }
            ViewHelper.logSelectContent(CollageMakerApplication.getContext(), "Store_Download", "DownloadSuccess");
            if (Looper.myLooper() != handler.getLooper()) {
                handler.obtainMessage(227, key).sendToTarget();
                return;
            }

            try {
                // One timestamp is taken before the search and stored on whichever item matches
                // the key.
                long time = System.currentTimeMillis();
                downloadStates.remove(key);

                // Both lists are picked by key prefix: "filter_a" selects visibleFilters and
                // filterList. A per-file key such as "filter_a3" from downloadFilterFiles matches
                // no item name, so for it only the listeners hear of the success.
                List<? extends BaseMusicInfo> visibleList = getVisibleList(key);
                List<BaseMusicInfo> allList = getAllList(key);

                boolean isAddVisible = false;
                // The visible list is searched first; an item already there only gets a fresh
                // downloadTime and is not added again.
                for (BaseMusicInfo info : visibleList) {
                    if (info.name.equalsIgnoreCase(key)) {
                        info.downloadTime = time;
                        isAddVisible = true;
                        break;
                    }
                }

                // Otherwise the item is looked up in the full list and appended to the visible
                // list that fits its class. The instanceof order decides the target when a class
                // matches more than one branch.
                if (!isAddVisible) {
                    for (BaseMusicInfo info : allList) {
                        if (info.name.equalsIgnoreCase(key)) {
                            info.downloadTime = time;
                            if (info instanceof FrameConfig) {
                                newStickers.add((FrameConfig) info);
                            } else if (info instanceof FilterItem2) {
                                visibleFilters.add((FilterItem2) info);
                            } else if (info instanceof LightFxItem) {
                                visibleLightFx.add((LightFxItem) info);
                            } else if (info instanceof StickerPackInfo) {
                                visibleFrames.add((StickerPackInfo) info);
                            } else if (info instanceof FontItem) {
                                visibleFonts.add((FontItem) info);
                            }
                            break;
                        }
                    }

                    // The prefix-chosen visible list is re-sorted by ascending order whenever the
                    // visible search fails, even if nothing was appended.
                    Collections.sort(visibleList, (mq2, mq3) -> DensityUtils.compare(mq2.order, mq3.order));
                }

                for (DownloadListener listener : new ArrayList<>(downloadListeners)) {
                    if (listener != null) {
                        listener.onDownloadSuccess(key);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.logException(e);
            }
        }

        @Override
        public void onDownloadFailed(String key) {
            // Failures for "pro_video" are ignored completely: no state, no listener call and no
            // toast.
            if (key == null || key.equals("pro_video")) {
                return;
            }
            if (Looper.myLooper() != handler.getLooper()) {
                handler.obtainMessage(228, key).sendToTarget();
                return;
            }
            // -1 lets downloadItem, downloadFilter and downloadLightFx start the key again, but
            // isDownloading still returns true for it until a later success removes the entry.
            downloadStates.put(key, -1);

            try {
                for (DownloadListener listener : new ArrayList<>(downloadListeners)) {
                    if (listener != null) {
                        listener.onDownloadFailed(key);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.logException(e);
            }
            // The toast comes after the listeners on the main looper, and it appears once for
            // every failed key, task keys as well as group keys.
            AppUtils.showToast(AppUtils.getStringById(R.string.cp), 0);
        }
    };

    /**
     * Full sticker catalogue, replaced only by handler message 17; it also feeds the price queries
     * and the purchase loops.
     */
    private final List<BaseMusicInfo> stickerList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Sticker subset from handler message 18 (items with a timestamp) plus stickers appended by
     * onDownloadSuccess.
     */
    private List<FrameConfig> newStickers = Collections.synchronizedList(new ArrayList<>());

    /**
     * Each category has a full list filled from its JSON file and, apart from music, a visible
     * subset chosen by the loader and extended by onDownloadSuccess. Both are cleared and refilled
     * on every reload.
     */
    private final List<BaseMusicInfo> filterList = Collections.synchronizedList(new ArrayList<>());
    private final List<FilterItem2> visibleFilters = Collections.synchronizedList(new ArrayList<>());

    private final List<BaseMusicInfo> lightFxList = Collections.synchronizedList(new ArrayList<>());
    private final List<LightFxItem> visibleLightFx = Collections.synchronizedList(new ArrayList<>());

    private final List<BaseMusicInfo> frameList = Collections.synchronizedList(new ArrayList<>());
    private final List<StickerPackInfo> visibleFrames = Collections.synchronizedList(new ArrayList<>());

    /**
     * Music has no visible subset; loadMusic keeps every item that passes the version check.
     */
    private final List<MusicInfo> musicList = Collections.synchronizedList(new ArrayList<>());

    private final List<BaseMusicInfo> fontList = Collections.synchronizedList(new ArrayList<>());
    private final List<FontItem> visibleFonts = Collections.synchronizedList(new ArrayList<>());

    /**
     * SKU to localized price string, filled by priceQueryListener. Nothing in this class removes
     * entries, so each handler case queries only SKUs that are not here yet.
     */
    private Map<String, String> prices = new HashMap<>();
    private com.android.billingclient.api.SkuDetailsResponseListener priceQueryListener;
    /**
     * Read once when the manager is created; every loader drops items whose minVersion is above
     * this value.
     */
    private int appVersion = DensityUtils.getVersionCode(CollageMakerApplication.getContext());
    /**
     * Bound to the main looper and created last in the constructor; loaders, updaters and the
     * download callback post to it from other threads.
     */
    Handler handler;

    /**
     * Builds the billing manager with its purchase-result callback, then attaches the
     * purchase-query listener and the price listener, and last creates the handler that serializes
     * catalogue and download events on the main looper.
     */
    private CloudStoreManager() {
        // Purchase-result callback. The code decides the branch: 0 writes flags and downloads
        // bought items, 1 reopens the purchase dialog, 7 writes flags for the pending product, and
        // any other code is only logged.
        billingHelper = new BillingManager(CollageMakerApplication.getContext(), (code, purchases) -> {
            Logger2.debug("CloudStoreManager", "code = " + code + ", purchases = " + purchases);
            if (code == 0) {
                // 购买成功
                if (purchases == null) {
                    return;
                }
                // The activity reference is dropped on code 0, so later code 1 and code 7 results
                // find no activity until purchase() is called again.
                if (activityRef != null) {
                    activityRef.clear();
                    activityRef = null;
                }

                boolean removeOnline = false;
                List<String> purchasesSkus = new ArrayList<>();
                // The editor is applied once in the finally block, so flags written before a
                // failure are still saved.
                SharedPreferences.Editor editor = androidx.core.app.c.d(CollageMakerApplication.getContext()).edit();
                try {
                    // For each SKU: the removeads SKU sets its flag and enables the activeType 1
                    // reset below. The glitchcampro SKU sets its flag plus "SubscribePro" and
                    // reloads all packages. Every SKU's derived key from c.i is written false.
                    for (com.android.billingclient.api.Purchase purchase : purchases) {
                        if (purchase.getSku().equals("vhs.vaporwave.glitcheffects.glitchphotoeditor.removeads")) {
                            removeOnline = true;
                            editor.putBoolean("vhs.vaporwave.glitcheffects.glitchphotoeditor.removeads", true);
                        } else if (purchase.getSku().equals("vhs.vaporwave.glitcheffects.glitchphotoeditor.glitchcampro")) {
                            editor.putBoolean("vhs.vaporwave.glitcheffects.glitchphotoeditor.glitchcampro", true);
                            editor.putBoolean("SubscribePro", true);
                            // reloadLocalPackages only queues a background reload, so the item
                            // loop below still walks the current lists.
                            reloadLocalPackages();
                        }
                        purchasesSkus.add(purchase.getSku());
                        String unlockKey = androidx.core.app.c.i(purchase.getSku());
                        editor.putBoolean(unlockKey, false);
                    }

                    // Only the sticker, filter, light-effect and frame lists are gathered; music
                    // and font items are never downloaded or reset by this path.
                    List<BaseMusicInfo> itemList = new ArrayList<>(300);
                    itemList.addAll(stickerList);
                    itemList.addAll(filterList);
                    itemList.addAll(lightFxList);
                    itemList.addAll(frameList);
                    for (BaseMusicInfo item : itemList) {
                        if (item.sku == null) {
                            continue;
                        }

                        // A activeType 2 item is downloaded only when its SKU is in this result
                        // and equals the product passed to purchase(). activeType 1 items are
                        // reset (flag false, Time 0) only when removeads was in the result.
                        if (item.activeType == 2) {
                            if (purchasesSkus.contains(item.sku) && TextUtils.equals(pendingProductId, item.sku)) {
                                downloadItem(item);
                            }
                        } else if (item.activeType == 1 && removeOnline) {
                            editor.putBoolean(item.name, false);
                            editor.putLong(item.name + "Time", 0);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    AppUtils.logException(e);
                } finally {
                    editor.apply();
                }
            } else if (code == 1) {
                // The dialog reopens only when a product is pending and the activity behind the
                // weak reference is still alive.
                if (!TextUtils.isEmpty(pendingProductId) && activityRef != null && activityRef.get() != null) {
                    ViewHelper.logUserEvent(CollageMakerApplication.getContext(), "购买素材失败：用户取消");
                    billingHelper.showPurchaseDialog(activityRef.get(), pendingProductId);
                }
            } else if (code == 7) {
                // Code 7 acts on pendingProductId alone and ignores the purchases argument.
                if (pendingProductId != null) {
                    if (pendingProductId.equals("vhs.vaporwave.glitcheffects.glitchphotoeditor.glitchcampro")) {
                        SharedPreferences.Editor editor = androidx.core.app.c.d(CollageMakerApplication.getContext()).edit();
                        editor.putBoolean("SubscribePro", true).apply();
                    } else if (pendingProductId.equals("vhs.vaporwave.glitcheffects.glitchphotoeditor.removeads")) {
                        SharedPreferences.Editor editor = androidx.core.app.c.d(CollageMakerApplication.getContext()).edit();
                        editor.putBoolean("vhs.vaporwave.glitcheffects.glitchphotoeditor.removeads", true).apply();
                    } else {
                        // For other products the name from c.i is passed to c.a and findItem;
                        // findItem routes by name prefix, and when an item matches it goes to
                        // downloadItem, which skips it if it is already running.
                        String unlockName = androidx.core.app.c.i(pendingProductId);
                        if (!TextUtils.isEmpty(unlockName)) {
                            androidx.core.app.c.a(CollageMakerApplication.getContext(), unlockName, false);
                            BaseMusicInfo stateChanged = findItem(unlockName);
                            if (stateChanged != null) {
                                downloadItem(stateChanged);
                            }
                        }
                    }
                }
                // The info dialog is shown on every code 7 result while a reference is held,
                // whatever the pending product.
                if (activityRef != null) {
                    billingHelper.showInfoDialog(activityRef.get());
                }
            } else {
                ViewHelper.logUserEvent(CollageMakerApplication.getContext(), "购买素材失败：" + code);
            }
        }, false);
        // Purchase-query listener, reached from queryPurchases through restorePurchases and
        // through handler message 1.
        billingHelper.setListener((productType, code, purchases) -> {
            // Forwarded before any local handling, whatever the code and product type.
            if (purchaseListener != null) {
                purchaseListener.onQueryResult(productType, code, purchases);
            }

            if (code == 0) {
                // For "subs" results only PurchaseStateUpdater runs; no item flags are touched.
                if (productType.equals("subs")) {
                    new PurchaseStateUpdater(CollageMakerApplication.getContext(), productType, purchases).run();
                } else {
                    if (purchases != null) {
                        // Read before PurchaseStateUpdater runs, so the activeType 1 branch below
                        // compares the c.g value from before the update with the value after it.
                        boolean oldRemoveOnline = androidx.core.app.c.g(CollageMakerApplication.getContext());
                        new PurchaseStateUpdater(CollageMakerApplication.getContext(), productType, purchases).run();
                        List<String> purchasesSkus = new ArrayList<>();
                        SharedPreferences.Editor editor = androidx.core.app.c.d(CollageMakerApplication.getContext()).edit();
                        try {
                            for (com.android.billingclient.api.Purchase purchase : purchases) {
                                purchasesSkus.add(purchase.getSku());
                                String unlockKey = androidx.core.app.c.i(purchase.getSku());
                                editor.putBoolean(unlockKey, false);
                            }

                            List<BaseMusicInfo> itemList = new ArrayList<>(300);
                            itemList.addAll(stickerList);
                            itemList.addAll(filterList);
                            itemList.addAll(lightFxList);
                            itemList.addAll(frameList);
                            // One timestamp is shared by every item whose Time entry is written in
                            // this pass.
                            long time = System.currentTimeMillis();
                            boolean newRemoveOnline = androidx.core.app.c.g(CollageMakerApplication.getContext());
                            for (BaseMusicInfo item : itemList) {
                                if (item.sku == null) {
                                    continue;
                                }

                                if (item.activeType == 2) {
                                    // activeType 2 items get false when their SKU is in the
                                    // result and true when it is not, so an item whose SKU drops
                                    // out of the list flips back to true.
                                    editor.putBoolean(item.name, !purchasesSkus.contains(item.sku));
                                } else if (item.activeType == 1) {
                                    // activeType 1 items are set false while c.g is true. If c.g
                                    // was true before the query and false after it, the change is
                                    // logged as an exception and the item's Time is set to now.
                                    if (newRemoveOnline) {
                                        editor.putBoolean(item.name, false);
                                    } else if (oldRemoveOnline) {
                                        Logger2.debug("CloudStoreManager", "之前已经去广告，但是本次检查结果没有去广告");
                                        AppUtils.logException(new IllegalStateException("之前已经去广告，但是本次检查结果没有去广告"));
                                        editor.putLong(item.name + "Time", time);
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            AppUtils.logException(e);
                        } finally {
                            editor.apply();
                        }
                    }
                }
            }
        });
        // Stores each returned price by SKU. A non-zero code or an empty list leaves the cache as
        // it was, so those SKUs are queried again on the next catalogue message.
        priceQueryListener = (code, skuDetails) -> {
            Logger2.debug("CloudStoreManager", "code = " + code);
            if (code == 0) {
                if (skuDetails != null && skuDetails.size() > 0) {
                    for (com.android.billingclient.api.SkuDetails detail : skuDetails) {
                        prices.put(detail.getSku(), detail.getPrice());
                    }
                }
            }
        };

        // Messages come in pairs per category, one after a load and one after a failed server
        // download: 17/19 stickers (type 0), 33/35 filters (1), 49/51 light effects (2), 65/67
        // frames (5), 81/83 music (6), 97/99 fonts (3). Message 18 carries new stickers, 209 the
        // update config, 225-228 replayed download events, 240 the failed c.i check and 1 the
        // purchase check.
        handler = new Handler(CollageMakerApplication.getContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                // Collects activeType 2 SKUs with no cached price yet; it is rebuilt for every
                // message.
                List<String> skuInappList = new ArrayList<>(stickerList.size());
                switch (msg.what) {
                    case 17: {
                        if (msg.obj != null) {
                            StickerPackage thePackage = (StickerPackage) msg.obj;
                            Collection<FrameConfig> collection = thePackage.items;
                            // An empty package leaves the old stickerList in place and sends no
                            // notification.
                            if (collection.isEmpty()) {
                                return;
                            }
                            stickerList.clear();
                            stickerList.addAll(collection);
                            if (!stickerList.isEmpty()) {
                                Collections.sort(stickerList, (mq2, mq3) -> DensityUtils.compare(mq2.sortOrder, mq3.sortOrder));
                                // A synchronizedList has to be locked by hand while it is
                                // iterated; the handler takes each category list's lock for its
                                // SKU scan.
                                synchronized (stickerList) {
                                    for (BaseMusicInfo item : stickerList) {
                                        if (item.sku != null) {
                                            if (item.activeType == 2 && !prices.containsKey(item.sku)) {
                                                skuInappList.add(item.sku);
                                            }
                                        }
                                    }
                                }

                                // Both fixed SKUs are added every time, so the sticker price query
                                // always runs, even when every sticker SKU already has a price.
                                skuInappList.add("vhs.vaporwave.glitcheffects.glitchphotoeditor.removeads");
                                skuInappList.add("vhs.vaporwave.glitcheffects.glitchphotoeditor.glitch_style");
                                billingHelper.querySkuDetails("inapp", skuInappList, priceQueryListener);
                            }

                            notifyStateChanged(0, true);
                        }
                        break;
                    }
                    case 18: {
                        if (msg.obj != null) {
                            // loadStickers posts this message before message 17, and the looper
                            // keeps that order, so newStickers is replaced before the catalogue
                            // notification goes out.
                            newStickers.clear();
                            newStickers.addAll((Collection<FrameConfig>) msg.obj);
                        }
                        break;
                    }
                    case 19:
                        notifyStateChanged(0, false);
                        break;
                    case 33: {
                        synchronized (filterList) {
                            for (BaseMusicInfo item : filterList) {
                                if (item.sku != null) {
                                    if (item.activeType == 2 && !prices.containsKey(item.sku)) {
                                        skuInappList.add(item.sku);
                                    }
                                }
                            }
                        }

                        if (!skuInappList.isEmpty()) {
                            billingHelper.querySkuDetails("inapp", skuInappList, priceQueryListener);
                        }
                        notifyStateChanged(1, true);
                        // Listeners are told first; missing thumbnails are then queued only when
                        // the c.i check passes, the same check the server updaters make before
                        // downloading.
                        if (androidx.core.app.c.i(CollageMakerApplication.getContext())) {
                            downloadFilterThumbs();
                        }
                        break;
                    }
                    case 34: {
                        // Messages 34, 50, 66 and 98 are accepted and do nothing.
                        break;
                    }
                    case 35:
                        notifyStateChanged(1, false);
                        break;
                    case 49: {
                        synchronized (lightFxList) {
                            for (BaseMusicInfo item : lightFxList) {
                                if (item.sku != null) {
                                    if (item.activeType == 2 && !prices.containsKey(item.sku)) {
                                        skuInappList.add(item.sku);
                                    }
                                }
                            }
                        }

                        if (!skuInappList.isEmpty()) {
                            billingHelper.querySkuDetails("inapp", skuInappList, priceQueryListener);
                        }
                        notifyStateChanged(2, true);
                        if (androidx.core.app.c.i(CollageMakerApplication.getContext())) {
                            downloadLightFxIcons();
                        }
                        break;
                    }
                    case 50: {
                        break;
                    }
                    case 51:
                        notifyStateChanged(2, false);
                        break;
                    case 65: {
                        synchronized (frameList) {
                            for (BaseMusicInfo item : frameList) {
                                if (item.sku != null && item.activeType == 2 && !prices.containsKey(item.sku)) {
                                    skuInappList.add(item.sku);
                                }
                            }
                        }
                        if (!skuInappList.isEmpty()) {
                            billingHelper.querySkuDetails("inapp", skuInappList, priceQueryListener);
                        }
                        notifyStateChanged(5, true);
                        break;
                    }
                    case 66: {
                        break;
                    }
                    case 67:
                        notifyStateChanged(5, false);
                        break;
                    case 81: {
                        synchronized (musicList) {
                            for (BaseMusicInfo item : musicList) {
                                if (item.sku != null && item.activeType == 2 && !prices.containsKey(item.sku)) {
                                    skuInappList.add(item.sku);
                                }
                            }
                        }
                        if (!skuInappList.isEmpty()) {
                            billingHelper.querySkuDetails("inapp", skuInappList, priceQueryListener);
                        }
                        notifyStateChanged(6, true);
                        break;
                    }
                    case 83: {
                        notifyStateChanged(6, false);
                        break;
                    }
                    case 97: {
                        synchronized (fontList) {
                            for (BaseMusicInfo item : fontList) {
                                if (item.sku != null && item.activeType == 2 && !prices.containsKey(item.sku)) {
                                    skuInappList.add(item.sku);
                                }
                            }
                        }
                        if (!skuInappList.isEmpty()) {
                            billingHelper.querySkuDetails("inapp", skuInappList, priceQueryListener);
                        }
                        notifyStateChanged(3, true);
                        break;
                    }
                    case 98: {
                        break;
                    }
                    case 99:
                        notifyStateChanged(3, false);
                        break;
                    case 209:
                        // The config arrives already parsed from syncStore; any other object is
                        // ignored.
                        Object jsonObject = msg.obj;
                        if (!(jsonObject instanceof JSONObject)) {
                            break;
                        }

                        JSONObject jsonObject1 = (JSONObject) jsonObject;
                        try {
                            // optInt gives 0 for a missing key, so a category absent from the
                            // config never starts a download. For {"filter":5} with a stored
                            // LocalFilterPackageVersion of 3, only updateServerFilter runs.
                            if (jsonObject1.optInt("sticker") > Preferences.getPreferences(CollageMakerApplication.getContext()).getInt("LocalStickerPackageVersion", 0)) {
                                updateServerSticker();
                            }
                            if (jsonObject1.optInt("filter") > Preferences.getPreferences(CollageMakerApplication.getContext()).getInt("LocalFilterPackageVersion", 0)) {
                                updateServerFilter();
                            }
                            if (jsonObject1.optInt("lightFx") > Preferences.getPreferences(CollageMakerApplication.getContext()).getInt("LocalLightFxPackageVersion", 0)) {
                                updateServerLightFx();
                            }
                            if (jsonObject1.optInt("frame") > Preferences.getPreferences(CollageMakerApplication.getContext()).getInt("LocalFramePackageVersion", 0)) {
                                updateServerFrame();
                            }
                            if (jsonObject1.optInt("music") > Preferences.getPreferences(CollageMakerApplication.getContext()).getInt("LocalMusicPackageVersion", 0)) {
                                updateServerMusic();
                            }
                            if (jsonObject1.optInt("font") > Preferences.getPreferences(CollageMakerApplication.getContext()).getInt("LocalFontPackageVersion", 0)) {
                                updateServerFont();
                            }
                            // The "promoter" value is compared with the "version" entry from
                            // PrefsHelper, not with this class's preferences, and a higher value
                            // starts DownloadService.
                            if (jsonObject1.optInt("promoter") > PrefsHelper.getPrefs(CollageMakerApplication.getContext()).getInt("version", 0)) {
                                CollageMakerApplication.getContext().startService(new Intent(CollageMakerApplication.getContext(), DownloadService.class));
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            AppUtils.logException(e);
                        }
                        break;
                    case 225:
                        // Messages 225-228 replay an event that downloadCallback posted from
                        // another thread; this time the looper check passes and the state change
                        // happens.
                        downloadCallback.onDownloadStart((String) msg.obj);
                        break;
                    case 226:
                        downloadCallback.onDownloadProgress((String) msg.obj, msg.arg1);
                        break;
                    case 227:
                        downloadCallback.onDownloadSuccess((String) msg.obj);
                        break;
                    case 228:
                        downloadCallback.onDownloadFailed((String) msg.obj);
                        break;
                    case 240:
                        // Type -1 tells every state listener that the c.i check failed before a
                        // server download.
                        notifyStateChanged(-1, true);
                        break;
                    case 1:
                        // Starts the unlock timer once and asks billing for current purchases; the
                        // results come back through the query listener from the constructor. The
                        // case runs on into default, which does nothing.
                        startUnlockTimer();
                        billingHelper.queryPurchases();
                    default:
                        break;
                }
            }
        };
    }

    /**
     * True only when both names are non-empty, the effect has no entry in downloadStates (a failed
     * -1 entry counts too), and folder/element exists with a length above zero. An empty file left
     * by a broken download counts as not ready.
     */
    private static boolean isLightFxFileReady(String name, String element) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(element)) {
            return false;
        }
        String folder = StoragePaths.getLightFxPath(name);
        File thumb = new File(folder, element);
        return !CloudStoreManager.getInstance().isDownloading(name) && thumb.exists() && thumb.length() > 0;
    }

    /**
     * All numbered files from 1 to count must be ready; with count 0 the loop never runs and the
     * filter counts as ready. For name "filter_a", count 2 and noExt false it checks filter_a1.png
     * and filter_a2.png.
     */
    private static boolean isFilterReady(BaseMusicInfo baseMusicInfo) {
        for (int i = 1; i <= baseMusicInfo.count; i++) {
            String entry = baseMusicInfo.name + i + (baseMusicInfo.noExt ? "" : ".png");
            if (!isFilterFileReady(baseMusicInfo.name, entry)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same rules as isLightFxFileReady but inside the filter folder, so an entry in downloadStates
     * marks every file of that filter as not ready.
     */
    private static boolean isFilterFileReady(String name, String element) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(element)) {
            return false;
        }
        String folder = StoragePaths.getFilterPath(name);
        File thumb = new File(folder, element);
        return !CloudStoreManager.getInstance().isDownloading(name) && thumb.exists() && thumb.length() > 0;
    }

    /**
     * These fixed file names live in the app's private files directory; the updaters write a
     * ".tmp" file next to each one and rename it into place.
     */
    private static File getLightFxFile() {
        return CollageMakerApplication.getContext().getFileStreamPath("light_fx.json");
    }

    static File getUpdateConfigFile() {
        return CollageMakerApplication.getContext().getFileStreamPath("update_config.json");
    }

    private static File getFontFile() {
        return CollageMakerApplication.getContext().getFileStreamPath("font.json");
    }

    /**
     * Rebuilds filterList and visibleFilters from filter.json, writes the file's version to
     * preferences, then posts message 33. It runs on background and download threads.
     */
    private void loadFilters() {
        try {
            File dataFile = CollageMakerApplication.getContext().getFileStreamPath("filter.json");
            String jsonString = null;
            if (dataFile.exists()) {
                jsonString = androidx.core.app.c.a(dataFile, "utf-8");
            } else {
                // A missing file sets the stored version to 0, so any positive "filter" value in
                // the update config triggers a download.
                Preferences.getPreferences(CollageMakerApplication.getContext()).edit().putInt("LocalFilterPackageVersion", 0).apply();
            }
            if (jsonString == null) {
                return;
            }

            JSONObject jsonObject = new JSONObject(jsonString);
            int version = jsonObject.optInt("version");
            Preferences.getPreferences(CollageMakerApplication.getContext()).edit().putInt("LocalFilterPackageVersion", version).apply();

            // getJSONArray throws when "items" is missing; the lists are cleared only after this,
            // so a file without it leaves the previous lists in place.
            JSONArray jsonArray = jsonObject.getJSONArray("items");
            int arrayLen = jsonArray.length();

            // Between this clear and the adds below, readers on other threads can see an empty
            // list.
            filterList.clear();
            visibleFilters.clear();
            // The c.g and c.i values are read once per load and used for every item.
            boolean removeOnline = androidx.core.app.c.g(CollageMakerApplication.getContext());
            SharedPreferences.Editor editor = androidx.core.app.c.d(CollageMakerApplication.getContext()).edit();
            SharedPreferences.Editor preferenceEditor = Preferences.getPreferences(CollageMakerApplication.getContext()).edit();
            boolean isNetReady = androidx.core.app.c.i(CollageMakerApplication.getContext());
            for (int i = 0; i < arrayLen; i++) {
                JSONObject childJson = jsonArray.optJSONObject(i);
                if (childJson == null) {
                    continue;
                }

                FilterItem2 info = FilterItem2.fromJson(childJson);
                if (info == null || appVersion < info.minVersion) {
                    continue;
                }

                // needTest marks items that are locked while c.g is true; their name flag and Time
                // entry are written false and 0.
                boolean needTest = removeOnline && info.isLocked();
                if (needTest) {
                    editor.putBoolean(info.name, false);
                    editor.putLong(info.name + "Time", 0L);
                }
                filterList.add(info);
                // Parsed as alwaysVisible || (isFilterReady && (...)), so an always-visible filter
                // shows even without its files, while any other filter needs all files on disk
                // plus one of the three conditions.
                if (info.alwaysVisible || isFilterReady(info) && (needTest || !androidx.core.app.c.e(CollageMakerApplication.getContext(), info.name) || androidx.core.app.c.h(CollageMakerApplication.getContext()))) {
                    visibleFilters.add(info);
                }

                // Only while the c.i check passes, the three named filters are cleaned once: the
                // folder's files (or a plain file at that path) are deleted and downloaded again.
                if (isNetReady) {
                    if ((info.name.equals("filter_foodie") || info.name.equals("filter_interior") || info.name.equals("filter_wander"))) {

                        String preferenceKey = "hasDelete_" + info.name;
                        boolean isDelete = Preferences.getPreferences(CollageMakerApplication.getContext()).getBoolean(preferenceKey, false);
                        // The "hasDelete_" flag is written true whether or not the folder existed,
                        // so the cleanup runs at most once per filter; a new download starts only
                        // when something was deleted.
                        if (!isDelete) {
                            File albumFile = new File(StoragePaths.getFilterPath(info.name));
                            if (albumFile.exists()) {
                                if (albumFile.isDirectory()) {
                                    File[] icons = albumFile.listFiles();
                                    for (File icon : icons) {
                                        FileUtils.deleteFile(icon.getPath());
                                    }
                                } else {
                                    albumFile.delete();
                                }
                                downloadFilterFiles(info);
                            }
                            preferenceEditor.putBoolean(preferenceKey, true);
                        }
                    }
                }
            }
            // Both editors commit synchronously on this background thread before the lists are
            // sorted and message 33 is posted.
            preferenceEditor.commit();
            editor.commit();

            // filterList is sorted by sortOrder and visibleFilters by order, the key
            // onDownloadSuccess also uses for visible lists.
            Collections.sort(filterList, (mq1, mq2) -> DensityUtils.compare(mq1.sortOrder, mq2.sortOrder));
            Collections.sort(visibleFilters, (oq2, oq3) -> DensityUtils.compare(oq2.order, oq3.order));
            handler.obtainMessage(33).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logException(e);
        }
    }

    /**
     * Unlike filters and music, a missing file only returns here; updateServerLightFx is what
     * resets the stored version to 0.
     */
    private void loadLightFx() {
        try {
            File dataFile = getLightFxFile();
            String jsonString = null;
            if (dataFile.exists()) {
                jsonString = androidx.core.app.c.a(dataFile, "utf-8");
            }
            if (jsonString == null) {
                return;
            }

            JSONObject jsonObject = new JSONObject(jsonString);
            int version = jsonObject.optInt("version");
            Preferences.getPreferences(CollageMakerApplication.getContext()).edit().putInt("LocalLightFxPackageVersion", version).apply();

            JSONArray jsonArray = jsonObject.getJSONArray("items");
            int arrayLen = jsonArray.length();
            lightFxList.clear();
            visibleLightFx.clear();
            boolean removeOnline = androidx.core.app.c.g(CollageMakerApplication.getContext());
            SharedPreferences.Editor editor = androidx.core.app.c.d(CollageMakerApplication.getContext()).edit();
            for (int i = 0; i < arrayLen; i++) {
                JSONObject childJson = jsonArray.optJSONObject(i);
                if (childJson == null) {
                    continue;
                }

                LightFxItem info = LightFxItem.fromJson(childJson);
                if (appVersion < info.minVersion) {
                    continue;
                }
                if (removeOnline && info.isLocked()) {
                    editor.putBoolean(info.name, false);
                    editor.putLong(info.name + "Time", 0L);
                }
                lightFxList.add(info);
                // Visibility does not depend on files being on disk: alwaysVisible or a false c.e
                // result is enough.
                if (info.alwaysVisible || !androidx.core.app.c.e(CollageMakerApplication.getContext(), info.name)) {
                    visibleLightFx.add(info);
                }
            }
            editor.commit();

            Collections.sort(lightFxList, (mq2, mq3) -> DensityUtils.compare(mq2.sortOrder, mq3.sortOrder));
            Collections.sort(visibleLightFx, (rq1, rq2) -> DensityUtils.compare(rq1.order, rq2.order));
            handler.obtainMessage(49).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logException(e);
        }
    }

    /**
     * Same flow as loadFilters without a visible subset; the list is sorted by sortOrder and
     * message 81 prompts the price query.
     */
    private void loadMusic() {
        try {
            File dataFile = CollageMakerApplication.getContext().getFileStreamPath("music.json");
            String jsonString = null;
            if (dataFile.exists()) {
                jsonString = androidx.core.app.c.a(dataFile, "utf-8");
            } else {
                Preferences.getPreferences(CollageMakerApplication.getContext()).edit().putInt("LocalMusicPackageVersion", 0).apply();
            }
            if (jsonString == null) {
                return;
            }

            JSONObject jsonObject = new JSONObject(jsonString);
            int version = jsonObject.optInt("version");
            Preferences.getPreferences(CollageMakerApplication.getContext()).edit().putInt("LocalMusicPackageVersion", version).apply();

            JSONArray jsonArray = jsonObject.getJSONArray("items");
            int arrayLen = jsonArray.length();
            musicList.clear();
            boolean removeOnline = androidx.core.app.c.g(CollageMakerApplication.getContext());
            SharedPreferences.Editor editor = androidx.core.app.c.d(CollageMakerApplication.getContext()).edit();
            for (int i = 0; i < arrayLen; i++) {
                JSONObject childJson = jsonArray.optJSONObject(i);
                if (childJson == null) {
                    continue;
                }

                MusicInfo info = MusicInfo.fromJson(childJson);
                if (appVersion < info.minVersion) {
                    continue;
                }
                boolean needTest = removeOnline && info.isLocked();
                if (needTest) {
                    editor.putBoolean(info.name, false);
                    editor.putLong(info.name + "Time", 0L);
                }
                musicList.add(info);
            }
            editor.commit();

            Collections.sort(musicList, (sq1, sq2) -> DensityUtils.compare(sq1.sortOrder, sq2.sortOrder));
            handler.obtainMessage(81).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logException(e);
        }
    }

    /**
     * Reads sticker.json through StickerPackage.fromJson; a null package leaves the lists
     * unchanged. It then posts the new-sticker list (message 18) and the whole package (message
     * 17).
     */
    final void loadStickers() {
        try {
            File dataFile = CollageMakerApplication.getContext().getFileStreamPath("sticker.json");
            String jsonString = null;
            if (dataFile.exists()) {
                jsonString = androidx.core.app.c.a(dataFile, "utf-8");
            } else {
                Preferences.getPreferences(CollageMakerApplication.getContext()).edit().putInt("LocalStickerPackageVersion", 0).apply();
            }
            if (jsonString == null) {
                return;
            }

            StickerPackage stickerPackage = StickerPackage.fromJson(jsonString, appVersion);
            if (stickerPackage == null) {
                return;
            }

            // The stored version is written before the items are checked, so a package with null
            // items still counts as loaded at that version.
            Preferences.getPreferences(CollageMakerApplication.getContext()).edit().putInt("LocalStickerPackageVersion", stickerPackage.version).apply();

            if (stickerPackage.items != null) {
                List<FrameConfig> newItems = new ArrayList<>();
                boolean removeOnline = androidx.core.app.c.g(CollageMakerApplication.getContext());
                SharedPreferences.Editor editor = androidx.core.app.c.d(CollageMakerApplication.getContext()).edit();
                for (FrameConfig info : stickerPackage.items) {
                    // Locked items are reset while c.g is true even when their sticker file is
                    // missing; the readiness check comes afterwards.
                    if (removeOnline) {
                        if (info.isLocked()) {
                            editor.putBoolean(info.name, false);
                            editor.putLong(info.name + "Time", 0L);
                        }
                    }

                    // Stickers whose image file is missing are left out of the new list, though
                    // message 17 still carries them to stickerList.
                    if (!isStickerReady(info)) {
                        continue;
                    }
                    // hideNew can be true only when c.a returns true; then c.e decides whether the
                    // sticker is left out of the new list.
                    boolean hideNew = false;
                    if (androidx.core.app.c.a(CollageMakerApplication.getContext())) {
                        hideNew = androidx.core.app.c.e(CollageMakerApplication.getContext(), info.name);
                    }
                    // Only items with a positive timestamp count as new.
                    if (info.timestamp > 0 && !hideNew) {
                        newItems.add(info);
                    }
                }
                editor.commit();

                // Ascending by timestamp, so the oldest new sticker comes first.
                Collections.sort(newItems, (uq2, uq3) -> DensityUtils.compare(uq2.timestamp, uq3.timestamp));
                handler.obtainMessage(18, newItems).sendToTarget();
            }
            handler.obtainMessage(17, stickerPackage).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logException(e);
        }
    }

    /**
     * Same pattern as every updater: fail the c.i check and post 240; return if this category is
     * already downloading; otherwise download to filter.json.tmp on the download pool, rename it
     * over filter.json and reload.
     */
    private void updateServerFilter() {
        Logger2.debug("CloudStoreManager", "updateServerStoreFilter");
        if (!androidx.core.app.c.i(CollageMakerApplication.getContext())) {
            handler.sendEmptyMessage(240);
            return;
        }
        if (filterUpdating.get()) {
            return;
        }
        filterUpdating.set(true);
        String tmp = CollageMakerApplication.getContext().getFileStreamPath("filter.json.tmp").getAbsolutePath();
        ThreadPools.download.execute(new FileDownloader(StoragePaths.FILTER_PACKS_PATH, tmp, new FileDownloader.Callback() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    String dataFile = (String) result;
                    try {
                        File file = new File(dataFile);
                        file.renameTo(CollageMakerApplication.getContext().getFileStreamPath("filter.json"));
                        // loadFilters runs on the download thread that reported success, and the
                        // updating flag is cleared only after it returns.
                        loadFilters();
                    } catch (Exception e) {
                        AppUtils.logException(e);
                        e.printStackTrace();
                    }
                }
                // A null result also clears the flag, but it neither reloads nor posts a failure
                // message.
                filterUpdating.set(false);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, Exception e) {
                // Failures are logged with the exception message and reported to state listeners
                // as filter type 1 with false.
                ViewHelper.logSelectContent(CollageMakerApplication.getContext(), "Error_Store_Config", "Filter/" + (e == null ? "null" : e.getMessage()));
                filterUpdating.set(false);
                handler.sendEmptyMessage(35);
            }
        }));
    }


    /**
     * Fonts reset the stored version to 0 when font.json is missing, before checking the running
     * flag.
     */
    private void updateServerFont() {
        Logger2.debug("CloudStoreManager", "updateServerStoreFont");
        if (!androidx.core.app.c.i(CollageMakerApplication.getContext())) {
            handler.sendEmptyMessage(240);
            return;
        }
        if (!getFontFile().exists()) {
            Preferences.getPreferences(CollageMakerApplication.getContext()).edit().putInt("LocalFontPackageVersion", 0).apply();
        }
        if (fontUpdating.get()) {
            return;
        }
        fontUpdating.set(true);
        String tmp = CollageMakerApplication.getContext().getFileStreamPath("font.json.tmp").getAbsolutePath();
        ThreadPools.download.execute(new FileDownloader(StoragePaths.FONT_JSON_PATH, tmp, new FileDownloader.Callback() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    String dataFile = (String) result;
                    try {
                        File file = new File(dataFile);
                        file.renameTo(getFontFile());
                        loadFonts();
                    } catch (Exception e) {
                        AppUtils.logException(e);
                        e.printStackTrace();
                    }
                }
                fontUpdating.set(false);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, Exception e) {
                fontUpdating.set(false);
                handler.sendEmptyMessage(99);
            }
        }));
    }


    /**
     * Same flow as loadFilters, but an item is visible only when isFontReady finds its files, and
     * an exception is printed without being logged.
     */
    private void loadFonts() {
        try {
            File dataFile = getFontFile();
            String jsonString = null;
            if (dataFile.exists()) {
                jsonString = androidx.core.app.c.a(dataFile, "utf-8");
            }
            if (jsonString == null) {
                return;
            }

            JSONObject jsonObject = new JSONObject(jsonString);
            int version = jsonObject.optInt("version");
            Preferences.getPreferences(CollageMakerApplication.getContext()).edit().putInt("LocalFontPackageVersion", version).apply();

            JSONArray jsonArray = jsonObject.getJSONArray("items");
            int arrayLen = jsonArray.length();
            fontList.clear();
            visibleFonts.clear();
            boolean removeOnline = androidx.core.app.c.g(CollageMakerApplication.getContext());
            SharedPreferences.Editor editor = androidx.core.app.c.d(CollageMakerApplication.getContext()).edit();
            for (int i = 0; i < arrayLen; i++) {
                JSONObject childJson = jsonArray.optJSONObject(i);
                if (childJson == null) {
                    continue;
                }

                FontItem info = FontItem.fromJson(childJson);
                if (appVersion < info.minVersion) {
                    continue;
                }
                boolean needTest = removeOnline && info.isLocked();
                if (needTest) {
                    editor.putBoolean(info.name, false);
                    editor.putLong(info.name + "Time", 0L);
                }
                fontList.add(info);
                if (isFontReady(info)) {
                    visibleFonts.add(info);
                }
            }
            editor.commit();

            // Both font lists are sorted by sortOrder with Integer.compare; the other categories
            // use DensityUtils.compare.
            Collections.sort(fontList, (mq1, mq2) -> Integer.compare(mq1.sortOrder, mq2.sortOrder));
            Collections.sort(visibleFonts, (pq2, pq3) -> Integer.compare(pq2.sortOrder, pq3.sortOrder));
            handler.obtainMessage(97).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Frame updater; on failure it posts message 67, which notifies type 5 with false.
     */
    private void updateServerFrame() {
        Logger2.debug("CloudStoreManager", "updateServerStoreFrame");
        if (!androidx.core.app.c.i(CollageMakerApplication.getContext())) {
            handler.sendEmptyMessage(240);
            return;
        }
        if (frameUpdating.get()) {
            return;
        }
        frameUpdating.set(true);
        String tmp = CollageMakerApplication.getContext().getFileStreamPath("frame.json.tmp").getAbsolutePath();
        ThreadPools.download.execute(new FileDownloader(StoragePaths.FRAME_PACKS_PATH, tmp, new FileDownloader.Callback() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    String dataFile = (String) result;
                    try {
                        File file = new File(dataFile);
                        file.renameTo(CollageMakerApplication.getContext().getFileStreamPath("frame.json"));
                        loadFrames();
                    } catch (Exception e) {
                        AppUtils.logException(e);
                        e.printStackTrace();
                    }
                }
                frameUpdating.set(false);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, Exception e) {
                frameUpdating.set(false);
                handler.sendEmptyMessage(67);
            }
        }));
    }

    /**
     * Rebuilds frameList and visibleFrames from frame.json, then posts message 65 so frame prices
     * are queried and listeners hear type 5.
     */
    private void loadFrames() {
        try {
            File dataFile = CollageMakerApplication.getContext().getFileStreamPath("frame.json");
            String jsonString = null;
            if (dataFile.exists()) {
                jsonString = androidx.core.app.c.a(dataFile, "utf-8");
            } else {
                Preferences.getPreferences(CollageMakerApplication.getContext()).edit().putInt("LocalFramePackageVersion", 0).apply();
            }
            if (jsonString == null) {
                return;
            }

            JSONObject jsonObject = new JSONObject(jsonString);
            int version = jsonObject.optInt("version");
            Preferences.getPreferences(CollageMakerApplication.getContext()).edit().putInt("LocalFramePackageVersion", version).apply();

            JSONArray jsonArray = jsonObject.getJSONArray("items");
            int arrayLen = jsonArray.length();
            frameList.clear();
            visibleFrames.clear();
            boolean removeOnline = androidx.core.app.c.g(CollageMakerApplication.getContext());
            SharedPreferences.Editor editor = androidx.core.app.c.d(CollageMakerApplication.getContext()).edit();
            for (int i = 0; i < arrayLen; i++) {
                JSONObject childJson = jsonArray.optJSONObject(i);
                if (childJson == null) {
                    continue;
                }

                StickerPackInfo info = StickerPackInfo.fromJson(childJson);
                if (appVersion < info.minVersion) {
                    continue;
                }
                // removeNotify marks an item reset in this pass; such an item may become visible
                // even when c.e returns true, but only if isPackageReady also passes.
                boolean removeNotify = false;
                if (removeOnline && info.isLocked()) {
                    editor.putBoolean(info.name, false);
                    editor.putLong(info.name + "Time", 0L);
                    removeNotify = true;
                }
                frameList.add(info);
                if ((removeNotify || !androidx.core.app.c.e(CollageMakerApplication.getContext(), info.name)) && isPackageReady(info)) {
                    visibleFrames.add(info);
                }
            }
            editor.commit();

            Collections.sort(frameList, (mq2, mq3) -> DensityUtils.compare(mq2.sortOrder, mq3.sortOrder));
            // Compared as (b, a), so the newest download comes first: downloadTime 200 sorts
            // before 100.
            Collections.sort(visibleFrames, (qq1, qq2) -> DensityUtils.compare(qq2.downloadTime, qq1.downloadTime));
            handler.obtainMessage(65).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logException(e);
        }
    }


    /**
     * Light-effect updater; like fonts it resets the stored version when light_fx.json is missing,
     * and like filters it logs failures before posting message 51.
     */
    private void updateServerLightFx() {
        Logger2.debug("CloudStoreManager", "updateServerStoreLightFx");
        if (!androidx.core.app.c.i(CollageMakerApplication.getContext())) {
            handler.sendEmptyMessage(240);
            return;
        }
        if (!getLightFxFile().exists()) {
            Preferences.getPreferences(CollageMakerApplication.getContext()).edit().putInt("LocalLightFxPackageVersion", 0).apply();
        }
        if (lightFxUpdating.get()) {
            return;
        }
        lightFxUpdating.set(true);
        String tmp = CollageMakerApplication.getContext().getFileStreamPath("light_fx.json.tmp").getAbsolutePath();
        ThreadPools.download.execute(new FileDownloader(StoragePaths.LIGHTFX_PACKS_PATH, tmp, new FileDownloader.Callback() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    String dataFile = (String) result;
                    try {
                        File file = new File(dataFile);
                        file.renameTo(getLightFxFile());
                        loadLightFx();
                    } catch (Exception e) {
                        AppUtils.logException(e);
                        e.printStackTrace();
                    }
                }
                lightFxUpdating.set(false);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, Exception e) {
                ViewHelper.logSelectContent(CollageMakerApplication.getContext(), "Error_Store_Config", "LightFx/" + (e == null ? "null" : e.getMessage()));
                lightFxUpdating.set(false);
                handler.sendEmptyMessage(51);
            }
        }));
    }

    /**
     * Music updater; failure posts message 83, which notifies type 6 with false.
     */
    private void updateServerMusic() {
        Logger2.debug("CloudStoreManager", "updateServerStoreMusic");
        if (!androidx.core.app.c.i(CollageMakerApplication.getContext())) {
            handler.sendEmptyMessage(240);
            return;
        }
        if (musicUpdating.get()) {
            return;
        }
        musicUpdating.set(true);
        String tmp = CollageMakerApplication.getContext().getFileStreamPath("music.json.tmp").getAbsolutePath();
        ThreadPools.download.execute(new FileDownloader(StoragePaths.MUSIC_JSON_PATH, tmp, new FileDownloader.Callback() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    String dataFile = (String) result;
                    try {
                        File file = new File(dataFile);
                        file.renameTo(CollageMakerApplication.getContext().getFileStreamPath("music.json"));
                        loadMusic();
                    } catch (Exception e) {
                        AppUtils.logException(e);
                        e.printStackTrace();
                    }
                }
                musicUpdating.set(false);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, Exception e) {
                musicUpdating.set(false);
                handler.sendEmptyMessage(83);
            }
        }));
    }

    /**
     * The only updater that checks TextureUtils.isNetworkAvailable instead of c.i; both checks
     * send message 240 when they fail.
     */
    private void updateServerSticker() {
        Logger2.debug("CloudStoreManager", "updateServerStoreSticker");
        if (!TextureUtils.isNetworkAvailable(CollageMakerApplication.getContext())) {
            handler.sendEmptyMessage(240);
            return;
        }
        if (stickerUpdating.get()) {
            return;
        }
        stickerUpdating.set(true);
        String tmp = CollageMakerApplication.getContext().getFileStreamPath("sticker.json.tmp").getAbsolutePath();
        ThreadPools.download.execute(new FileDownloader(StoragePaths.STICKER_PACKS_PATH, tmp, new FileDownloader.Callback() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    String dataFile = (String) result;
                    try {
                        File file = new File(dataFile);
                        file.renameTo(CollageMakerApplication.getContext().getFileStreamPath("sticker.json"));
                        loadStickers();
                    } catch (Exception e) {
                        AppUtils.logException(e);
                        e.printStackTrace();
                    }
                }
                stickerUpdating.set(false);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, Exception e) {
                stickerUpdating.set(false);
                handler.sendEmptyMessage(19);
            }
        }));
    }

    /**
     * Runs only when c.a returns true, and creates the timer at most once. The task runs at once
     * and then every 30 * 60 * 1000 = 1,800,000 ms on the timer's own thread.
     */
    private void startUnlockTimer() {
        if (androidx.core.app.c.a(CollageMakerApplication.getContext())) {
            if (checkTimer == null) {
                checkTimer = new Timer("checkStoreUnlock");
                checkTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Logger2.debug("CloudStoreManager", "checkStoreUnlockTime");

                        Context context = CollageMakerApplication.getContext();
                        try {
                            // Covers filters, light effects and frames; stickers, music and fonts
                            // are not checked.
                            List<BaseMusicInfo> itemList = new ArrayList<>(200);
                            itemList.addAll(filterList);
                            itemList.addAll(lightFxList);
                            itemList.addAll(frameList);
                            if (itemList.size() > 0) {
                                for (BaseMusicInfo info : itemList) {
                                    // Only locked items for which c.e returns false are checked.
                                    if (!info.isLocked()) {
                                        continue;
                                    }

                                    if (androidx.core.app.c.e(context, info.name)) {
                                        continue;
                                    }

                                    long lastEnterTime = androidx.core.app.c.c(context, info.name);
                                    // 24 * 60 * 60 * 1000 = 86,400,000 ms: an item whose c.c time
                                    // is 25 hours old gets c.a(context, name, true), while one 23
                                    // hours old is skipped until a later run.
                                    if (System.currentTimeMillis() - lastEnterTime > 24 * 60 * 60 * 1000L) {
                                        androidx.core.app.c.a(context, info.name, true);
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            AppUtils.logException(e);
                            e.printStackTrace();
                        }
                    }
                }, 0, 30 * 60 * 1000);
            }
        }
    }

    /**
     * Builds the thumbnail task list on the io scheduler from a copy of visibleFilters, then
     * starts the downloads on the main scheduler under a null group key.
     */
    @SuppressLint("CheckResult")
    private void downloadFilterThumbs() {
        ObservableFactory.create((ObservableOnSubscribe2<List<DownloadTask>>) emitter -> {
            try {
                List<DownloadTask> newTasks = new ArrayList<>();
                List<FilterItem2> copy2 = new ArrayList<>(visibleFilters);
                for (FilterItem2 item : copy2) {
                    String folder = StoragePaths.getFilterPath(item.name);
                    for (int i = 1; i <= item.count; i++) {
                        String element = item.name + i + (item.noExt ? "" : ".png");
                        // Indices whose full filter file is already ready need no thumbnail.
                        if (isFilterFileReady(item.name, element)) {
                            continue;
                        }
                        // For "filter_a", count 2 and noExt false, missing thumbs are saved as
                        // thumb1.jpg and thumb2.jpg from thumbBaseUrl + "1.jpg" and thumbBaseUrl +
                        // "2.jpg"; a thumb already on disk is skipped.
                        File thumb = new File(folder, "thumb" + i + (item.noExt ? "" : ".jpg"));
                        if (!thumb.exists()) {
                            String elementUrl = item.thumbBaseUrl + i + (item.noExt ? "" : ".jpg");
                            newTasks.add(new DownloadTask(elementUrl, thumb.getAbsolutePath(), null, false));
                        }
                    }
                }

                // If building the list throws, nothing is emitted and no download starts.
                emitter.onNext(newTasks);
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.logException(e);
            }
        }).subscribeOn(SchedulerUtils.io())
                .observeOn(MainScheduler.main())
                .subscribe((ResultConsumer<List<DownloadTask>>) tasks -> downloadFiles(null, tasks));
    }

    private void downloadLightFxIcons() {
        // Holds the visibleLightFx lock while building and queuing; downloadFiles only schedules
        // the work. Icons are saved as "icon{i}" from iconBaseUrl + i.
        synchronized (visibleLightFx) {
            List<DownloadTask> newTasks = new ArrayList<>();
            for (LightFxItem item : visibleLightFx) {
                String folder = StoragePaths.getLightFxPath(item.name);
                for (int i = 1; i <= item.count; i++) {
                    String url = item.iconBaseUrl + i;
                    String element = item.name + i;
                    // Icons are skipped for indices whose effect file is already ready.
                    if (isLightFxFileReady(item.name, element)) {
                        continue;
                    }
                    File thumb = new File(folder, "icon" + i);
                    if (!thumb.exists()) {
                        newTasks.add(new DownloadTask(url, thumb.getAbsolutePath(), null, false));
                    }
                }
            }

            downloadFiles(null, newTasks);
        }
    }

    /**
     * Creates the manager on the first call; the constructor runs on the calling thread.
     */
    public static CloudStoreManager getInstance() {
        if (instance == null) {
            synchronized (CloudStoreManager.class) {
                if (instance == null) {
                    instance = new CloudStoreManager();
                }
            }
        }
        return instance;
    }

    /**
     * The getters return the live synchronized lists, which the loaders clear and refill; callers
     * that iterate should hold the list's lock.
     */
    public List<BaseMusicInfo> getFilterList() {
        return filterList;
    }

    public List<BaseMusicInfo> getFontList() {
        return fontList;
    }

    public List<BaseMusicInfo> getFrameList() {
        return frameList;
    }

    public List<BaseMusicInfo> getLightFxList() {
        return lightFxList;
    }

    public List<MusicInfo> getMusicList() {
        return musicList;
    }

    public List<BaseMusicInfo> getStickerList() {
        return stickerList;
    }

    /**
     * On a background thread it loads only the empty categories, posts message 1 for the purchase
     * check, posts the cached update config as message 209, and then refreshes that config from
     * the server if it is missing or stale.
     */
    public void syncStore() {
        ThreadPools.background.execute(() -> {
            if (stickerList.isEmpty()) {
                loadStickers();
            }
            if (filterList.isEmpty()) {
                loadFilters();
            }
            if (lightFxList.isEmpty()) {
                loadLightFx();
            }
            if (frameList.isEmpty()) {
                loadFrames();
            }
            if (musicList.isEmpty()) {
                loadMusic();
            }
            if (fontList.isEmpty()) {
                loadFonts();
            }
            // Posted after the loads so the purchase callbacks see the loaded catalogues.
            handler.obtainMessage(1).sendToTarget();

            try {
                String configText;
                File dataFile = getUpdateConfigFile();
                // The cached config is compared with the local versions before any new config is
                // fetched; a parse error is logged and the method goes on.
                if (dataFile.exists()) {
                    configText = androidx.core.app.c.a(dataFile, "utf-8");
                    JSONObject jsonObject = new JSONObject(configText);
                    handler.obtainMessage(209, jsonObject).sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.logException(e);
            }

            // A failed c.i check notifies type -1 and skips the config refresh.
            if (!androidx.core.app.c.i(CollageMakerApplication.getContext())) {
                handler.sendEmptyMessage(240);
                return;
            }
            // 12 * 60 * 60 * 1000 = 43,200,000 ms: with lastUpdateConfigTime 13 hours ago a new
            // config is fetched, with 11 hours it is not, unless update_config.json is missing.
            if (!configUpdating.get() && (!getUpdateConfigFile().exists()
                    || System.currentTimeMillis() - Preferences.getPreferences(CollageMakerApplication.getContext()).getLong("lastUpdateConfigTime", 0L) >= 12 * 60 * 60 * 1000L)) {
                Logger2.debug("CloudStoreManager", "downloadUpdateConfig");
                configUpdating.set(true);
                String tmp = CollageMakerApplication.getContext().getFileStreamPath("update_config.json.tmp").getAbsolutePath();
                // Inside the lambda, this is the manager itself, handed to ConfigDownloadCallback.
                ThreadPools.download.execute(new FileDownloader(StoragePaths.UPDATE_CONFIG_PATH, tmp, new ConfigDownloadCallback(this)));
            }
        });
    }

    /**
     * The result arrives through the query listener built in the constructor.
     */
    public void restorePurchases() {
        Logger2.debug("CloudStoreManager", "start restorePurchaseState");
        billingHelper.queryPurchases();
    }

    /**
     * Prefixes are case-sensitive and checked in order; any key without one of the four prefixes
     * falls back to newStickers.
     */
    private List<? extends BaseMusicInfo> getVisibleList(String key) {
        List<? extends BaseMusicInfo> visibleList;
        if (key.startsWith("font_")) {
            visibleList = visibleFonts;
        } else if (key.startsWith("filter_")) {
            visibleList = visibleFilters;
        } else if (key.startsWith("lightfx_")) {
            visibleList = visibleLightFx;
        } else if (key.startsWith("frame_")) {
            visibleList = visibleFrames;
        } else {
            visibleList = newStickers;
        }
        return visibleList;
    }

    /**
     * Same routing as getVisibleList, falling back to stickerList; findItem and onDownloadSuccess
     * rely on this pairing.
     */
    private List<BaseMusicInfo> getAllList(String key) {
        List<BaseMusicInfo> fullList;
        if (key.startsWith("font_")) {
            fullList = fontList;
        } else if (key.startsWith("filter_")) {
            fullList = filterList;
        } else if (key.startsWith("lightfx_")) {
            fullList = lightFxList;
        } else if (key.startsWith("frame_")) {
            fullList = frameList;
        } else {
            fullList = stickerList;
        }
        return fullList;
    }

    /**
     * Unlike syncStore, all six categories are reloaded in a fixed order even when they are
     * already filled.
     */
    public void reloadLocalPackages() {
        ThreadPools.background.execute(() -> {
            loadStickers();
            loadFilters();
            loadLightFx();
            loadFrames();
            loadMusic();
            loadFonts();
        });
    }

    public void removeStateListener(StateListener mListener) {
        stateListeners.remove(mListener);
    }

    public List<FilterItem2> getVisibleFilters() {
        return visibleFilters;
    }

    public List<FontItem> getVisibleFonts() {
        return visibleFonts;
    }

    /**
     * A null listener or one already present (by equals) is ignored.
     */
    public void addStateListener(StateListener mListener) {
        if (mListener != null) {
            if (!stateListeners.contains(mListener)) {
                stateListeners.add(mListener);
            }
        }
    }

    public void removeDownloadListener(DownloadListener mListener) {
        downloadListeners.remove(mListener);
    }

    /**
     * Exact, case-sensitive match on name; only frameList is searched.
     */
    public StickerPackInfo findFrame(String mFrameName) {
        if (TextUtils.isEmpty(mFrameName)) {
            return null;
        }
        for (BaseMusicInfo frame : frameList) {
            if (frame.name.equals(mFrameName)) {
                return (StickerPackInfo) frame;
            }
        }
        return null;
    }

    /**
     * True for any recorded state, including -1 after a failure.
     */
    public boolean isDownloading(String name) {
        return downloadStates.get(name) != null;
    }

    /**
     * type is the category number posted by the handler, or -1. The flag is true after a load and
     * false after a failed download.
     */
    private void notifyStateChanged(int type, boolean notReady) {
        try {
            synchronized (stateListeners) {
                for (StateListener listener : stateListeners) {
                    if (listener != null) {
                        listener.onStateChanged(type, notReady);
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Like addStateListener, null and duplicates are ignored.
     */
    public void addDownloadListener(DownloadListener mListener) {
        Logger2.debug("CloudStoreManager", "addDownloadListener listener = " + mListener);
        if (mListener != null) {
            if (!downloadListeners.contains(mListener)) {
                downloadListeners.add(mListener);
            }
        }
    }

    /**
     * Decides by class: FrameConfig is always ready, and filters, light effects and fonts defer to
     * their file checks. StickerPackInfo needs its frame folder with info.json, .icon and .zip,
     * and every other type is not ready.
     */
    public static boolean isPackageReady(BaseMusicInfo info) {
        if (info == null || info.name == null) {
            return false;
        }

        if (info instanceof FrameConfig) {
            return true;
        } else if (info instanceof FilterItem2) {
            return isFilterReady(info);
        } else if (info instanceof LightFxItem) {
            for (int i = 1; i <= info.count; i++) {
                String element = info.name + i;
                if (!isLightFxFileReady(info.name, element)) {
                    return false;
                }
            }
            return true;
        } else if (info instanceof FontItem) {
            return isFontReady((FontItem) info);
        }
        String folder = null;
        if (info instanceof StickerPackInfo) {
            folder = StoragePaths.getFramePath(info.name);
        }

        if (folder == null) {
            return false;
        }

        File dir = new File(folder);
        if (!dir.exists()) {
            return false;
        }
        if (!dir.isDirectory()) {
            return false;
        }

        String[] files = dir.list();
        if (files == null) {
            return false;
        }
        // A folder with only one entry cannot hold all three required files.
        if (files.length <= 1) {
            return false;
        }

        File infoFile = new File(dir, "info.json");
        File icon = new File(dir, ".icon");
        File zip = new File(dir, ".zip");
        if (infoFile.exists() && icon.exists() && zip.exists()) {
            String infoJson = androidx.core.app.c.a(infoFile, "utf-8");
            // When c.a returns null for info.json, the package counts as ready without checking
            // the entries.
            if (infoJson == null) {
                return true;
            }

            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(infoJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An info.json that is not a JSON array makes the package not ready.
            if (jsonArray == null) {
                return false;
            }

            // every entry listed in info.json must exist in the folder
            boolean result = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                String name = jsonArray.optString(i);
                for (String s : files) {
                    if (s.equals(name)) {
                        result = true;
                        break;
                    }
                    result = false;
                }
                if (result == false) {
                    break;
                }
            }
            // On a missing entry the result of c.a(zip, folder) is returned; an empty array also
            // ends here, since result starts false.
            if (!result) {
                Logger2.debug("CloudStoreManager", "校验文件失败，重新解压");
                return androidx.core.app.c.a(zip, zip.getParentFile());
            }
            return true;
        }
        return false;
    }

    /**
     * "All_all" always comes first and holds a copy of fontList; the other keys follow in order of
     * first appearance. Fonts with an empty category are listed only under "All_all".
     */
    public LinkedHashMap<String, ArrayList<BaseMusicInfo>> getCategories() {
        categories.clear();
        ArrayList<BaseMusicInfo> tempList = new ArrayList<>(fontList);
        categories.put("All_all", tempList);
        for (int i = 0; i < tempList.size(); i++) {
            FontItem fontItem = (FontItem) tempList.get(i);
            if (categories.containsKey(fontItem.category)) {
                categories.get(fontItem.category).add(fontItem);
            } else if (!TextUtils.isEmpty(fontItem.category)) {
                ArrayList<BaseMusicInfo> newlist = new ArrayList<>();
                newlist.add(fontItem);
                categories.put(fontItem.category, newlist);
            }
        }
        return categories;
    }

    public void setPurchaseListener(BillingManager.PurchaseListener purchaseResultListener) {
        purchaseListener = purchaseResultListener;
    }

    /**
     * Routed by prefix like getAllList and matched exactly; findItemByType ignores case instead.
     */
    public BaseMusicInfo findItem(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        List<BaseMusicInfo> allList = getAllList(name);
        for (BaseMusicInfo element : allList) {
            if (element.name.equals(name)) {
                return element;
            }
        }
        return null;
    }

    /**
     * Downloads one light-effect file. For "lightfx_glow" and index 2 the key and file name are
     * "lightfx_glow2" and the URL is packageUrl + "2".
     */
    public void downloadLightFx(BaseMusicInfo lightFxBean, int index) {
        if (lightFxBean == null || lightFxBean.name == null || lightFxBean.packageUrl == null) {
            ViewHelper.logSelectContent(CollageMakerApplication.getContext(), "Store_Download", "DownloadFailed/lightFxBean is not vaild");
            return;
        }
        String key = lightFxBean.name + index;
        // A key already running is left alone; a key that failed (-1) may start again.
        if (downloadStates.containsKey(key) && downloadStates.get(key) != -1) {
            Logger2.debug("CloudStoreManager", key + " is downloading, return");
            return;
        }
        String folder = StoragePaths.getLightFxPath(lightFxBean.name);
        String url = lightFxBean.packageUrl + index;
        File target = new File(folder, key);
        // An existing file reports success straight away with no network call.
        if (target.exists()) {
            downloadCallback.onDownloadSuccess(key);
            return;
        }
        List<DownloadTask> downloadTasks = new ArrayList<>();
        downloadTasks.add(new DownloadTask(url, target.getAbsolutePath(), key, false));
        downloadFiles(null, downloadTasks);
    }

    /**
     * The localized price the billing query gave for the SKU, null before it answered.
     */
    public String getPrice(String sku) {
        return prices.get(sku);
    }

    /**
     * The price cached for itemName replaces the bracketed part of configJson. With isTemp, "Get
     * [Pro] now" and no price, the result is "Get " in white, "Pro" uncoloured and " now" in
     * white; a cached price replaces "Pro".
     */
    public CharSequence buildTitle(String itemName, String configJson, boolean isTemp) {
        String translatedName = prices.get(itemName);
        if (isTemp) {
            // With isTemp and a null configJson the price is returned, which may itself be null.
            if (configJson == null) {
                return translatedName;
            }

            int start = configJson.indexOf("[");
            int end = configJson.indexOf("]");
            if (start == -1 || end == -1) {
                if (translatedName != null) {
                    return translatedName;
                } else {
                    return configJson;
                }
            }

            String text1 = configJson.substring(0, start);
            String text2 = translatedName != null ? translatedName : configJson.substring(start + 1, end);

            SpannableStringBuilder builder = new SpannableStringBuilder(text1);
            builder.setSpan(new ForegroundColorSpan(Color.WHITE),
                    0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(text2);
            // Text after "]" is appended and coloured only when some exists.
            if (end + 1 < configJson.length()) {
                int len = builder.length();
                builder.append(configJson.substring(end + 1));
                builder.setSpan(new ForegroundColorSpan(Color.WHITE),
                        len, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return builder;
        } else if (translatedName == null) {
            int start = configJson.indexOf("[");
            int end = configJson.indexOf("]");
            if (start == -1 || end == -1) {
                if (translatedName != null) {
                    return translatedName;
                } else {
                    return configJson;
                }
            }

            translatedName = configJson.substring(start + 1, end);
            return translatedName;
        } else {
            return translatedName;
        }
    }

    /**
     * Returns true and starts StickerReloadThread when either sticker list is empty; returns false
     * and does nothing when both have items.
     */
    public boolean loadIfNeeded() {

        if (newStickers.isEmpty() || stickerList.isEmpty()) {
            Logger2.debug("CloudStoreManager", "stickerlist is null, reload");
            StickerReloadThread thread = new StickerReloadThread(this);
            thread.start();
            return true;
        }
        return false;
    }

    /**
     * The product and a weak activity reference are kept for the purchase callback. Code 1 reopens
     * the dialog for this product, code 7 writes its flags, and a code 0 result downloads its
     * activeType 2 item.
     */
    public void purchase(Activity activity, String sku) {
        Logger2.info("CloudStoreManager", "buy:" + sku);
        pendingProductId = sku;
        activityRef = new WeakReference<>(activity);
        String getMarket = androidx.core.app.c.a(sku);
        billingHelper.launchPurchaseFlow(activity, sku, getMarket);
    }

    /**
     * The type numbers match those sent to state listeners: 0 stickers, 1 filters, 2 light
     * effects, 3 fonts, 5 frames. Music (6) and any other value return null, and names are matched
     * ignoring case.
     */
    public BaseMusicInfo findItemByType(int type, String key) {
        List<BaseMusicInfo> fullList = null;
        switch (type) {
            case 0:
                fullList = stickerList;
                break;
            case 1:
                fullList = filterList;
                break;
            case 2:
                fullList = lightFxList;
                break;
            case 3:
                fullList = fontList;
                break;
            case 5:
                fullList = frameList;
                break;
        }

        if (fullList == null) {
            return null;
        }
        for (BaseMusicInfo info : fullList) {
            if (info.name.equalsIgnoreCase(key)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Null when nothing is known, -1 after a failure, otherwise 0 or the last progress value.
     */
    public Integer getDownloadProgress(String key) {
        return downloadStates.get(key);
    }

    /**
     * Returns early if the item's key is running (any state other than -1). It then writes
     * c.a(name, false), stamps a Time entry for locked items, and downloads only what
     * isPackageReady reports missing.
     */
    public void downloadItem(BaseMusicInfo info) {
        String nameKey = info.name;
        if (downloadStates.containsKey(nameKey) && downloadStates.get(nameKey) != -1) {
            Logger2.debug("CloudStoreManager", nameKey + " is downloading, return");
            return;
        }

        androidx.core.app.c.a(CollageMakerApplication.getContext(), info.name, false);
        if (info.isLocked()) {
            Context context = CollageMakerApplication.getContext();
            long time = System.currentTimeMillis();
            // The Time entry is written to the c.d preferences, the same store the purchase
            // callbacks write to.
            androidx.core.app.c.d(context).edit().putLong(info.name + "Time", time).apply();
        }

        // FrameConfig items get the flag writes above but no download and no callback.
        if (info instanceof FrameConfig) {
            // do nothing
            return;
        } else if (isPackageReady(info)) {
            // A package already on disk reports success at once so listeners can update.
            downloadCallback.onDownloadSuccess(nameKey);
            return;
        }

        if (info instanceof FilterItem2) {
            downloadFilterFiles((FilterItem2) info);
        } else if (info instanceof LightFxItem) {

            LightFxItem item = (LightFxItem) info;
            String name = item.name;
            String folder = StoragePaths.getLightFxPath(name);
            String baseUrl = item.packageUrl;
            List<DownloadTask> downloadTasks = new ArrayList<>();
            // Only missing light-effect files are queued, each with key name+i. When none is
            // missing, downloadFiles reports success for the group key.
            for (int i = 1; i <= item.count; i++) {
                File target = new File(folder, StringUtils.concat(name, i));

                if (!target.exists()) {
                    downloadTasks.add(new DownloadTask(StringUtils.concat(baseUrl, i), target.getAbsolutePath(), StringUtils.concat(name, i), false));
                }
            }
            downloadFiles(name, downloadTasks);
        } else if (info instanceof StickerPackInfo) {
            String name = info.name;
            String folder = StoragePaths.getFramePath(name);
            List<DownloadTask> tasks = new ArrayList<>();
            // The icon and the package go to hidden ".icon" and ".zip" files in the frame folder,
            // the files isPackageReady looks for; only the package is unpacked after download.
            tasks.add(new DownloadTask(info.iconUrl, StringUtils.concat(folder, "/.icon"), null, false));
            tasks.add(new DownloadTask(info.packageUrl, StringUtils.concat(folder, "/.zip"), null, true));
            downloadFiles(nameKey, tasks);
        } else {
            String folder = null;
            String path = "";
            boolean unlockAll = false;
            if (info instanceof FontItem) {
                folder = StoragePaths.getFontPath(nameKey);
                path = StringUtils.pathBuilder(folder, "/").append(((FontItem) info).getFileName()).toString();
            } else {
                unlockAll = true;
            }

            if (isPackageReady(info)) {
                downloadCallback.onDownloadSuccess(nameKey);
            } else {
                // Only FontItem sets a folder, so any other type reaches this branch as an
                // immediate failure.
                if (folder == null) {
                    downloadCallback.onDownloadFailed(nameKey);
                } else {
                    List<DownloadTask> tasks = new ArrayList<>();
                    if (unlockAll) {
                        path = StringUtils.concat(folder, "/.zip");
                    }

                    // A PackInfo fetches its background image when it has a backgroundUrl, and its
                    // main file unless activeType is -1; isFontReady looks for the same files.
                    if (info instanceof PackInfo) {
                        PackInfo packInfo = (PackInfo) info;
                        if (!TextUtils.isEmpty(packInfo.backgroundUrl)) {
                            String icon = StringUtils.pathBuilder(folder, "/").append(packInfo.getDisplayName()).toString();
                            tasks.add(new DownloadTask(packInfo.backgroundUrl, icon, packInfo.name, unlockAll));
                        }

                        if (packInfo.activeType != -1) {
                            String icon = StringUtils.pathBuilder(folder, "/").append(packInfo.getFileName()).toString();
                            tasks.add(new DownloadTask(info.packageUrl, icon, packInfo.name, unlockAll));
                        }
                    } else {
                        // A plain font is one file saved under getFileName in its folder; its task
                        // key and the group key are both the item name.
                        tasks.add(new DownloadTask(info.packageUrl, path, info.name, unlockAll));
                    }
                    downloadFiles(nameKey, tasks);
                }
            }
        }
    }

    /**
     * Queues every missing numbered file of a filter, with task keys name+i and group key name.
     * For "filter_a", count 3 and noExt false, a missing filter_a2.png comes from packageUrl +
     * "2.png" with key "filter_a2".
     */
    private void downloadFilterFiles(FilterItem2 info) {
        String name = info.name;
        String folder = StoragePaths.getFilterPath(name);
        String baseUrl = info.packageUrl;
        List<DownloadTask> downloadTasks = new ArrayList<>();
        for (int i = 1; i <= info.count; i++) {
            String element = name + i + (info.noExt ? "" : ".png");

            File target = new File(folder, element);
            if (!target.exists()) {
                element = baseUrl + i + (info.noExt ? "" : ".png");
                downloadTasks.add(new DownloadTask(element, target.getAbsolutePath(), StringUtils.concat(name, i), false));
            }
        }
        downloadFiles(name, downloadTasks);
    }

    /**
     * Single-file version of downloadFilterFiles: the key is name+index and the file has ".png"
     * unless noExt. An existing file reports success, and a key that is running is skipped.
     */
    public void downloadFilter(BaseMusicInfo filterBean, int index) {
        if (filterBean == null || filterBean.name == null || filterBean.packageUrl == null) {
            ViewHelper.logSelectContent(CollageMakerApplication.getContext(), "Store_Download", "DownloadFailed/filterBean is not vaild");
            return;
        }
        String key = filterBean.name + index;
        if (downloadStates.containsKey(key) && downloadStates.get(key) != -1) {
            Logger2.debug("CloudStoreManager", key + " is downloading, return");
            return;
        }
        String folder = StoragePaths.getFilterPath(filterBean.name);
        String url = filterBean.packageUrl + index + (filterBean.noExt ? "" : ".png");
        File target = new File(folder, StringUtils.newBuilder(key).append(filterBean.noExt ? "" : ".png").toString());
        if (target.exists()) {
            downloadCallback.onDownloadSuccess(key);
            return;
        }
        List<DownloadTask> downloadTasks = new ArrayList<>();
        downloadTasks.add(new DownloadTask(url, target.getAbsolutePath(), key, false));
        downloadFiles(null, downloadTasks);
    }

    /**
     * A PackInfo with no backgroundUrl and activeType -1 is ready with no files. With a
     * backgroundUrl and an existing folder, it needs the getDisplayName file and, unless
     * activeType is -1, the getFileName file. All other cases need a non-empty folder that
     * contains getFileName.
     */
    public static boolean isFontReady(FontItem fontItem) {
        String fontDir = StoragePaths.getFontPath(fontItem.name);
        File dir = new File(fontDir);

        if (fontItem instanceof PackInfo) {
            PackInfo pack = (PackInfo) fontItem;
            if (TextUtils.isEmpty(pack.backgroundUrl) && pack.activeType == -1) {
                return true;
            }
            if (!TextUtils.isEmpty(pack.backgroundUrl) && dir.exists()) {
                if (!dir.isDirectory()) {
                    return false;
                }
                String[] files = dir.list();
                if (files == null) {
                    return false;
                }
                if (files.length <= 0) {
                    return false;
                }

                if (pack.activeType == -1) {
                    File background = new File(dir, pack.getDisplayName());
                    return background.exists();
                } else {
                    File background = new File(dir, pack.getDisplayName());
                    File strip = new File(dir, pack.getFileName());
                    if (!background.exists()) {
                        return false;
                    }
                    if (!strip.exists()) {
                        return false;
                    }
                    return true;
                }
            }
        }
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                return false;
            }
            String[] files = dir.list();
            if (files == null) {
                return false;
            }
            if (files.length <= 0) {
                return false;
            }

            File fontFile = new File(dir, fontItem.getFileName());
            return fontFile.exists();
        }
        return false;
    }

    /**
     * Ready when the sticker directory holds name.png, or just name when noExt is set.
     */
    public static boolean isStickerReady(FrameConfig sticker) {
        if (sticker == null || TextUtils.isEmpty(sticker.name)) {
            return false;
        }
        return FileUtils.exists(AppUtils.getStickerDir() + "/" + sticker.name + (sticker.noExt ? "" : ".png"));
    }

    /**
     * Runs the tasks one after another: the first on the download pool, each later one directly
     * from onSuccess, so a single callback object walks the list. key is the group key reported at
     * start, at the end and on failure, and may be null.
     */
    public void downloadFiles(String key, List<DownloadTask> downloadTasks) {
        if (downloadTasks.isEmpty()) {
            // An empty task list counts as an immediate group success.
            downloadCallback.onDownloadSuccess(key);
            return;
        }
        final int maxIndex = downloadTasks.size();
        File target = new File(downloadTasks.get(0).path);
        File dir = target.getParentFile();
        // Only the first task's folder is created here; each later task's folder is created before
        // that task starts.
        if (!dir.exists() && !dir.mkdirs()) {
            Logger2.debug("CloudStoreManager", "mkdirs failed");
            downloadCallback.onDownloadFailed(key);
            return;
        }

        // The group key starts before the first task's key, so listeners see the group entry
        // first.
        downloadCallback.onDownloadStart(key);
        downloadCallback.onDownloadStart(downloadTasks.get(0).key);

        ThreadPools.download.execute(new FileDownloader(downloadTasks.get(0).url, downloadTasks.get(0).path, new FileDownloader.Callback() {
            // index is the task now running; weight is each task's share of 100 in whole numbers.
            int index;
            int weight = 100 / maxIndex;

            @Override
            public void onSuccess(Object path) {
                // A task flagged unzip reports success or failure for its key according to
                // c.a(file, parent).
                if (downloadTasks.get(index).unzip) {
                    File file = new File(downloadTasks.get(index).path);
                    if (androidx.core.app.c.a(file, file.getParentFile())) {
                        downloadCallback.onDownloadSuccess(downloadTasks.get(index).key);
                    } else {
                        downloadCallback.onDownloadFailed(downloadTasks.get(index).key);
                    }
                } else {
                    downloadCallback.onDownloadSuccess(downloadTasks.get(index).key);
                }
                index++;
                if (index < downloadTasks.size()) {
                    File file2 = new File(downloadTasks.get(index).path);
                    File dir2 = file2.getParentFile();
                    if (!dir2.exists() && !dir2.mkdirs()) {
                        Logger2.debug("CloudStoreManager", "mkdirs failed2");
                        downloadCallback.onDownloadFailed(downloadTasks.get(index).key);
                    } else {
                        downloadCallback.onDownloadStart(downloadTasks.get(index).key);
                        // The next download runs inline on the current callback thread and reuses
                        // this callback, which is what moves index forward.
                        new FileDownloader(downloadTasks.get(index).url, downloadTasks.get(index).path, this).run();
                    }
                } else {
                    // Group success is reported and logged after the last task finishes.
                    downloadCallback.onDownloadSuccess(key);
                    if (key != null) {
                        ViewHelper.logSelectContent(CollageMakerApplication.getContext(), "Download_Success", key);
                        ViewHelper.logAnalyticsEvent(CollageMakerApplication.getContext(), AnalyticsEvent.download);
                    }
                }
            }

            @Override
            public void onProgress(int progress) {
                // Combined progress: with 3 tasks the weight is 33, so 50 on the second task
                // (index 1) gives 50 / 3 + 33 = 16 + 33 = 49. Integer division means the total can
                // stay below 100.
                downloadCallback.onDownloadProgress(key, (progress / maxIndex) + index * weight);
            }

            // A failure reports both the current task's key and the group key, and the tasks after
            // it never start.
            @Override
            public void onFailure(int code, Exception e) {
                Logger2.debug("CloudStoreManager", "downloadFailed e = " + (e != null ? e.getMessage() : null));
                ViewHelper.logSelectContent(CollageMakerApplication.getContext(), "Error_Store_Package", e != null ? e.getMessage() : "no info");
                if (key != null) {
                    ViewHelper.logSelectContent(CollageMakerApplication.getContext(), "Download_Failed", key);
                }
                downloadCallback.onDownloadFailed(downloadTasks.get(index).key);
                downloadCallback.onDownloadFailed(key);
            }
        }));
    }

    /**
     * Told which category changed: the type numbers used by findItemByType plus music (6), or -1
     * from message 240.
     */
    public interface StateListener {
        void onStateChanged(int type, boolean isInternetReady);
    }

    /**
     * Each method gets either a group key (an item name) or a per-task key; every call comes from
     * downloadCallback on the main looper.
     */
    public interface DownloadListener {
        void onDownloadStart(String name);

        void onDownloadProgress(String name, int progress);

        void onDownloadSuccess(String name);

        void onDownloadFailed(String name);
    }
}
