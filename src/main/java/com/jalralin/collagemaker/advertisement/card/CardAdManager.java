/*
 * Keeps one card ad per integer type. Each ad is loaded through AdLoader and CardLoader against
 * the currently resumed activity. Refreshes run through a main-looper Handler whose message what
 * is the type. load creates a CardSlot and starts a request. The load listener stores the loaded
 * view, or on failure or a too-short view drops the slot and retries after failRefreshInterval.
 * showCard moves a ready view into a container and, except for type 1, schedules a refresh after
 * refreshInterval, which handleMessage performs by destroying the old loader and loading a new
 * slot. pause stops this chain, scheduleRefresh restarts it, and destroy tears it down.
 */
package com.jalralin.collagemaker.advertisement.card;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.AppState;

import java.util.ArrayList;

import unnamed.AdError;
import unnamed.AdItemList;
import unnamed.AdLoadListener;
import unnamed.AdLoader;
import unnamed.AppUtils;
import unnamed.CardLoader;
import unnamed.DensityUtils;
import unnamed.Logger2;
import unnamed.PrefsHelper;
import unnamed.StringUtils;
import unnamed.ViewHelper;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class CardAdManager {

    /**
     * One flag for all types: pausing any type makes handleMessage and the load callbacks stop
     * scheduling for every type until scheduleRefresh clears it.
     */
    private boolean paused;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Returning here does not reschedule, so the refresh chain for this type stops until
            // scheduleRefresh or load.
            try {
                if (!androidx.core.app.c.a(CollageMakerApplication.a())) {
                    return;
                }

                if (paused) {
                    return;
                }

                if (AppState.resumedActivity != null) {
                    // The previous loader is destroyed with the resumed activity before a new slot
                    // replaces the old one under the same type.
                    CardSlot slot = cards.get(msg.what);
                    if (slot != null && slot.loader != null) {
                        slot.loader.destroy(AppState.resumedActivity);
                    }
                    CardSlot cardSlot = new CardSlot(msg.what);
                    cards.put(msg.what, cardSlot);
                    loadAd(AppState.resumedActivity, cardSlot);
                } else {
                    // With no resumed activity, the slot is dropped and the attempt is retried
                    // after failRefreshInterval unless the type is blocked.
                    int type = msg.what;
                    cards.remove(type);
                    if (!blockedTypes.contains(type)) {
                        removeMessages(type);
                        sendEmptyMessageDelayed(type, failRefreshInterval);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                AppUtils.logException(e);
            }
        }
    };

    private CardAdListener listener;
    /**
     * Indexed by type. A present slot means a load is in progress or a view is ready, and load
     * skips any type that already has one.
     */
    private SparseArray<CardSlot> cards = new SparseArray();
    /**
     * Time showCard last displayed each type, which scheduleRefresh uses to wait only for the rest
     * of the refresh interval.
     */
    private SparseArray<Long> loadTimes = new SparseArray();
    /**
     * Types whose retries are suppressed; pause adds to it, and load and scheduleRefresh remove
     * from it.
     */
    private ArrayList<Integer> blockedTypes = new ArrayList<>();

    /**
     * Both intervals are read once, when the singleton is constructed; the defaults are 60000 ms
     * and 10000 ms.
     */
    private long refreshInterval = PrefsHelper.getLong(CollageMakerApplication.a(), "cardRefreshInterval", 60000); // 刷新间隔
    private long failRefreshInterval = PrefsHelper.getLong(CollageMakerApplication.a(), "cardFailRefreshInterval", 10000); // 失败后刷新间隔

    private static CardAdManager instance;

    private CardAdManager() {

    }

    public synchronized static CardAdManager getInstance() {

        if (instance == null) {
            instance = new CardAdManager();
        }

        return instance;
    }

    /**
     * 预加载type类型的广告
     */
    public void load(int type) {
        // Returns early when c.a returns false for the application, when no activity is resumed,
        // or when the type already has a slot, so repeated calls do not start duplicate loads.
        if (!androidx.core.app.c.a(CollageMakerApplication.a())) {
            return;
        }
        if (AppState.resumedActivity == null) {
            return;
        }

        if (cards.get(type) != null) {
            return;
        }

        try {
            // Loading a type explicitly unblocks it, so later failures can schedule retries again.
            blockedTypes.remove(Integer.valueOf(type));
            final CardSlot cardSlot = new CardSlot(type);
            cards.put(type, cardSlot);
            loadAd(AppState.resumedActivity, cardSlot);
        } catch (Throwable e) {
            e.printStackTrace();
            AppUtils.logException(e);
        }
    }

    /**
     * 设置广告监听，可监听广告的准备情况
     */
    public void setListener(CardAdListener listener) {
        this.listener = listener;
    }

    /**
     * 尝试显示type类型的广告
     */
    public boolean showCard(FrameLayout container, int type) {
        if (!androidx.core.app.c.a(CollageMakerApplication.a())) {
            return false;
        }

        // A slot that is still loading has no view yet, so the call returns false without
        // scheduling anything.
        boolean result = cards.get(type) != null && cards.get(type).view != null;

        if (result) {
            result = false;
            CardSlot slot = cards.get(type);
            // The view must be at least 110dp tall for type 3 and 150dp for the others. A shorter
            // card drops its slot so a later load can reload it.
            if (slot != null && container != null
                    && ViewHelper.measureView(slot.view)[1] >= DensityUtils.dpToPx(CollageMakerApplication.a(), type == 3 ? 110 : 150)) {

                View adView = slot.view;
                if (adView != null) {
                    View vs = adView.findViewById(R.id.bs);
                    if (vs != null) {
                        int width = 0;
                        // Types 2 and 4 resize the media view R.id.bs to a 1200:627 ratio.
                        // Example: on a 1080 px wide screen, type 2 gets a width of 972 and a
                        // height of 972*627/1200 = 507 after integer division.
                        if (type == 2) {
                            width = (int) (DensityUtils.getScreenWidth(CollageMakerApplication.a()) * 0.9);
                        } else if (type == 4) {
                            width = (DensityUtils.getScreenWidth(CollageMakerApplication.a()) - DensityUtils.dpToPx(CollageMakerApplication.a(), 32));
                        }
                        if (width != 0) {
                            ViewGroup.LayoutParams params = vs.getLayoutParams();
                            params.width = width;
                            params.height = width * 627 / 1200;

                            vs.setLayoutParams(params);
                        }
                    }

                    // The view is detached from its old parent first, because addView throws for a
                    // view that already has a parent.
                    ViewGroup vp = (ViewGroup) adView.getParent();
                    if (vp != null) {
                        vp.removeView(adView);
                    }
                    container.removeAllViews();
                    container.addView(adView);
                    container.setVisibility(View.VISIBLE);
                    adView.setVisibility(View.VISIBLE);

                    // The container starts transparent at 4/5 of the screen height, then slides to
                    // translationY 0 while fading in over 800 ms.
                    container.setAlpha(0);
                    container.setY(DensityUtils.getScreenHeight(CollageMakerApplication.a()) * 4 / 5);
                    container.animate().translationY(0).alpha(1).setDuration(800).start();

                    result = true;
                }

            } else {
                ViewHelper.logSelectContent(CollageMakerApplication.a(), "AD", "显示卡片失败：高度小于150，type = " + type);
                cards.remove(type);
            }
        }

        if (result) {
            // Type 1 gets no refresh scheduled here; other types schedule one and record when they
            // were shown.
            if (type != 1) {

                handler.removeMessages(type);
                handler.sendEmptyMessageDelayed(type, refreshInterval);

                loadTimes.put(type, System.currentTimeMillis());
            }
        }

        return result;
    }

    /**
     * Other types' queued messages stay in place, but handleMessage returns early for them while
     * paused is set.
     */
    public void pause(int type) {
        paused = true;
        handler.removeMessages(type);
        if (!blockedTypes.contains(type)) {
            blockedTypes.add(type);
        }
    }

    /**
     * Only detaches the view. The slot and its loader remain, so showCard can attach the same view
     * again later.
     */
    public void releaseCard(int type) {
        CardSlot slot = cards.get(type);
        if (slot != null) {
            ViewHelper.removeFromParent(slot.view);
        }
    }

    private void loadAd(Activity activity, final CardSlot slot) {
        slot.listener = new AdLoadListener() {

            // Callbacks look the slot up by this type rather than holding the slot, so a view that
            // arrives after its slot was removed is not stored.
            int type = slot.type;

            @Override
            public void onAdLoaded(Context context, View view) {
                Logger2.info("CardAdManager", StringUtils.newBuilder("onAdLoad type = ").append(type).toString());
                // 高度不足的卡片（类型1除外）视为加载失败
                if (type != 1 && ViewHelper.measureView(view)[1] <= DensityUtils.dpToPx(CollageMakerApplication.a(), 150)) {
                    cards.remove(type);
                    // Blocked types get no retry. While paused, the type waits for scheduleRefresh
                    // instead.
                    if (!blockedTypes.contains(type)) {
                        handler.removeMessages(type);
                        if (!paused) {
                            handler.sendEmptyMessageDelayed(type, failRefreshInterval);
                        }
                    }
                } else {
                    CardSlot cardSlot = cards.get(type);

                    if (cardSlot != null) {
                        cardSlot.view = view;
                    }

                    if (listener != null) {
                        listener.onCardReady(type);
                    }
                }
            }

            @Override
            public void onAdLoadFailed(Context context, AdError error) {
                Logger2.info("CardAdManager", StringUtils.newBuilder("onAdLoadFailed type = ").append(type).toString());
                cards.remove(type);
                if (!blockedTypes.contains(type)) {
                    handler.removeMessages(type);
                    if (!paused) {
                        handler.sendEmptyMessageDelayed(type, failRefreshInterval);
                    }
                }
            }

            @Override
            public void onAdImpression(Context context) {

            }

        };
        // The CardLoader kept on the slot is the object that handleMessage and destroy later
        // destroy.
        AdItemList adItems = new AdItemList(slot.listener);
        AdLoader.loadResultAds(activity, adItems, slot.type);
        slot.loader = new CardLoader(activity, adItems, false);
    }

    /**
     * Unpauses and unblocks the type. Without a slot it triggers handleMessage at once. With a
     * shown view it waits for the rest of the interval. Example: shown at t=1000 with
     * refreshInterval 60000, a call at t=41000 waits 20000 ms; at any time past 61000 the delay is
     * clamped to 0.
     */
    public void scheduleRefresh(Integer type) {
        paused = false;
        blockedTypes.remove(type);

        CardSlot slot = cards.get(type);
        if (slot == null) {
            handler.removeMessages(type);
            handler.sendEmptyMessage(type);
        } else {
            // A slot that is still loading, or that was never shown, is left alone; its load
            // callbacks or showCard schedule the next step.
            if (slot.view == null || loadTimes.get(type) == null || loadTimes.get(type) == 0) {
                return;
            }

            handler.removeMessages(type);
            handler.sendEmptyMessageDelayed(type, Math.max(0, loadTimes.get(type) + refreshInterval - System.currentTimeMillis()));
        }
    }

    public void destroy() {
        // Views and loaders are released only for types 1 to 4; slots of any other type are just
        // cleared from the map below.
        for (int type : new int[]{1, 2, 3, 4}) {
            CardSlot slot = cards.get(type);
            if (slot != null) {
                ViewHelper.removeFromParent(slot.view);
                CardLoader loader = slot.loader;
                if (loader != null) {
                    loader.destroy(AppState.resumedActivity);
                }
            }
        }
        cards.clear();
        loadTimes.clear();
        // A null token removes every pending refresh and retry message for all types.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Load state for one type: view stays null until an ad arrives that passes the height check in
     * onAdLoaded.
     */
    private class CardSlot {
        public View view;
        public CardLoader loader;

        public AdLoadListener listener;

        public int type;

        CardSlot(int type) {
            this.type = type;
        }
    }

    /**
     * Called after the loaded view is stored in its slot, so showCard can already succeed from
     * inside this callback.
     */
    public interface CardAdListener {
        void onCardReady(int type);
    }

}
