/*
 * Shows an unlock dialog for one store item and moves it through ad-based unlocking. A click on
 * the watch button tries a rewarded video, falls back to an interstitial if the video fails or
 * times out, and finally unlocks with no ad if no interstitial arrives in time. The ad listeners
 * and onResume change the dialog only by posting numbered messages to FragmentHandler, which
 * switches the views between states. mUnlockDone and mVideoShowing carry the outcome across the
 * trip to the ad screen, and onSaveInstanceState and onViewCreated carry the item and click flags
 * across recreation. onViewCreated creates the handler, so it must run before any click or ad
 * callback.
 */
package com.jalralin.collagemaker.fragment.commonfragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.AdConfig;
import com.jalralin.collagemaker.widget.CircularProgressView;

import java.lang.ref.WeakReference;

import unnamed.AdManager;
import unnamed.AppUtils;
import com.jalralin.collagemaker.fragment.commonfragment.BaseFragment;
import unnamed.BaseMusicInfo;
import unnamed.CloudStoreManager;
import unnamed.FilterItem2;
import unnamed.FontItem;
import unnamed.FrameConfig;
import unnamed.ImageLoadCallback;
import unnamed.LightFxItem;
import unnamed.Logger2;
import unnamed.PermissionUtils;
import unnamed.PrefsHelper;
import unnamed.StickerPackInfo;
import unnamed.ViewHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class UnLockStickerFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Used both as the log tag and as the value getFragmentTag returns.
     */
    private String mTag = "UnLockStickerFragment";
    /**
     * Stays "Sticker" unless showUnlockDialog sees a filter, light effect or font item, so sticker
     * packs and frames both log as "Sticker"; it goes into the event logs and the PRO_FROM extra.
     */
    private String mTypeName = "Sticker";
    /**
     * The item being unlocked and the argument of every downloadItem call; set by showUnlockDialog
     * or rebuilt from saved state in onViewCreated.
     */
    private BaseMusicInfo mStoreBean;
    private String mSource = "";
    /**
     * Set once an interstitial was shown or a rewarded video was watched to the end, after its
     * download was already requested; onResume then only closes the dialog.
     */
    private boolean mUnlockDone;
    /**
     * Set when a rewarded video starts playing, so onResume reads the player's play state on
     * return to decide between download and the failed state.
     */
    private boolean mVideoShowing;
    /**
     * Set by a watch click and saved with the item, so onViewCreated can re-register the ad
     * listeners after recreation.
     */
    private boolean mHasClickWatch;

    /**
     * Created in onViewCreated and null before it; onAdLoadFailed and onFullAdClosed call it
     * without a null check, so they rely on that having run.
     */
    private Handler mHandler;
    /**
     * Milliseconds to wait for a video to load before message 6 switches to the interstitial; read
     * from preferences, 10000 (10 s) by default.
     */
    private int mVideoTimeout;
    /**
     * Milliseconds to wait for an interstitial before message 4 unlocks without an ad; 4000 (4 s)
     * by default.
     */
    private int mInterstitialTimeout;
    /**
     * These view fields are set by UnLockStickerFragment_ViewBinding and set back to null by its
     * unbind.
     */
    AppCompatImageView mIvPro;
    TextView mTextDesc;
    TextView mTextTitle;
    TextView mBtnWatch;
    TextView mBtnJoinPro;
    AppCompatImageView mIvIcon;
    CircularProgressView mProgress;
    ImageView mIvRetry;

    /**
     * Registered only while a fallback interstitial is loading, with a delayed message 4 pending
     * as its deadline.
     */
    private PermissionUtils.FullAdListener mInterstitialListener = new PermissionUtils.FullAdListener() {
        @Override
        public void onFullAdLoaded(boolean loaded) {
            if (loaded) {
                Logger2.log(mTag, "onFullAdLoaded");
                // A pending message 4 means the deadline has not passed yet; once it has fired,
                // the item was already unlocked without an ad and a late interstitial is not
                // shown.
                if (mHandler != null && mHandler.hasMessages(4) && PermissionUtils.showFullAd(3, mActivity)) {
                    mUnlockDone = true;
                    CloudStoreManager.getInstance().downloadItem(mStoreBean);
                    // Dropping the video listener keeps a late video callback from starting a
                    // second unlock path.
                    AdManager.getInstance().setVideoAdListener(null);
                    ViewHelper.logSelectContent(CollageMakerApplication.getAppContext(), "Unlock_Result", "InterstitialAd");
                    // The deadline is cancelled and message 5 stops the spinner while the ad
                    // covers the screen.
                    mHandler.removeMessages(4);
                    mHandler.sendEmptyMessage(5);
                }
            }
        }

        @Override
        public void onFullAdClosed(boolean closed) {
            if (closed) {
                PermissionUtils.setFullAdListener(null);
                // Replaces any delayed message 4 with an immediate one, so closing the ad ends at
                // once in the no-ad state, which downloads the item.
                mHandler.removeMessages(4);
                mHandler.sendEmptyMessage(4);
            }
        }

        @Override
        public void onFullAdLoadFailed(boolean failed) {
            // The pending message 4 unlocks without an ad when its wait ends.
        }
    };

    /**
     * Registered on a watch click, or after recreation when mHasClickWatch was saved.
     */
    private AdManager.VideoAdListener mVideoListener = new AdManager.VideoAdListener() {
        @Override
        public void onAdLoaded() {
            Logger2.log(mTag, "onVideoAdLoaded");
            // A loaded ad that cannot be shown is handled as a load failure, which moves on to the
            // interstitial fallback.
            if (AdManager.getInstance().showVideoAd()) {
                if (mHandler != null) {
                    // Cancels both fallbacks, the interstitial deadline and the video timeout, so
                    // a video in progress is not followed by an interstitial or a no-ad unlock.
                    mHandler.removeMessages(4);
                    mHandler.removeMessages(6);
                    PermissionUtils.setFullAdListener(null);
                    ViewHelper.logSelectContent(CollageMakerApplication.getAppContext(), "Unlock_Result", "Video");
                    mVideoShowing = true;
                    mHandler.sendEmptyMessage(5);
                }
            } else {
                onAdLoadFailed();
            }
        }

        @Override
        public void onAdLoadFailed() {
            AdManager.getInstance().setVideoAdListener(null);
            // A pending message 4 means an interstitial fallback is already running, so a second
            // failure report is ignored; otherwise the video timeout is dropped because the
            // fallback starts now.
            if (!mHandler.hasMessages(4)) {
                mHandler.removeMessages(6);
                if (PermissionUtils.showFullAd(3, mActivity)) {
                    mUnlockDone = true;
                    CloudStoreManager.getInstance().downloadItem(mStoreBean);
                    ViewHelper.logSelectContent(CollageMakerApplication.getAppContext(), "Unlock_Result", "InterstitialAd");
                } else {
                    // The listener is set before loadFullAd so a load that finishes at once is not
                    // missed; removing message 4 before arming it keeps only one deadline pending.
                    PermissionUtils.setFullAdListener(mInterstitialListener);
                    PermissionUtils.loadFullAd(getContext(), 3);
                    mHandler.removeMessages(4);
                    mHandler.sendEmptyMessageDelayed(4, mInterstitialTimeout);
                }
            }
        }

        @Override
        public void onRewarded(boolean isCompletedView) {
            Logger2.log(mTag, "onRewarded isCompletedView = " + isCompletedView);
            // A fully watched video unlocks and downloads, and the flag makes onResume close the
            // dialog; a video skipped early sends message 3, the failed state.
            if (isCompletedView) {
                mUnlockDone = true;
                Logger2.log(mTag, "onRewarded begin download");
                CloudStoreManager.getInstance().downloadItem(mStoreBean);
            } else if (mHandler != null){
                mHandler.sendEmptyMessage(3);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.cj;
    }

    @Override
    public String getFragmentTag() {
        return mTag;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger2.log(mTag, "onDestroyView");
        // Resetting the ad state and clearing both listeners stops callbacks from the shared ad
        // managers reaching a fragment whose views are gone.
        AdManager.getInstance().resetState();
        AdManager.getInstance().setVideoAdListener(null);
        PermissionUtils.setFullAdListener(null);
        androidx.core.app.c.b(this);
        if (mHandler != null) {
            // Drops every pending message, including a delayed 4 or 6 that would otherwise unlock
            // or load an ad after the dialog is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (getView() != null) {
            // Fades the view out over 200 ms; setFillAfter keeps it invisible at the end.
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(200);
            animation.setFillAfter(true);
            getView().startAnimation(animation);
        }
    }

    /**
     * Handles the three views bound in UnLockStickerFragment_ViewBinding: close (R.id.md), watch
     * (R.id.zb) and pro (R.id.yj).
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.md:
                // Message 3 puts the R.string.pu text on the watch button, so a match here means
                // the click came from the failed state and is logged under a different event name.
                if (TextUtils.equals(mBtnWatch.getText().toString(),getStringById(R.string.pu))){
                    ViewHelper.logSelectContent(getActivity(), "Click_UnlockFailedFragment", "Close");
                } else {
                    ViewHelper.logSelectContent(getActivity(), "Click_UnlockFragment", "Close");
                }
                AdManager.getInstance().setVideoAdListener(null);
                PermissionUtils.setFullAdListener(null);
                androidx.core.app.c.d((AppCompatActivity) getActivity(), UnLockStickerFragment.class);
                break;
            case R.id.zb:
                ViewHelper.logUserEvent(mContext, "解锁弹窗点击Unlock按钮：" + mTypeName + ",来源：" + mSource);
                if (TextUtils.equals(mBtnWatch.getText().toString(),getStringById(R.string.pu))){
                    ViewHelper.logSelectContent(getActivity(), "Click_UnlockFailedFragment", "Retry");
                } else {
                    ViewHelper.logSelectContent(getActivity(), "Click_UnlockFragment", "Watch");
                }
                // With no item there is nothing to unlock, so the click is logged and only the
                // call at the next line runs.
                if (mStoreBean == null) {
                    Logger2.log(mTag, "mStoreBean is null !!!");
                    androidx.core.app.c.d((AppCompatActivity) getActivity(), UnLockStickerFragment.class);
                    return;
                }
                // When the check on the app context fails, a toast is shown and NoNetwork is
                // logged instead of starting any ad.
                if (androidx.core.app.c.i(CollageMakerApplication.getAppContext())) {
                    // Only items with activeType 1 start the ad flow; any other value ends the
                    // click after logging.
                    if (mStoreBean.activeType == 1) {
                        // Message 2 shows the spinner; the listener is set before the show or load
                        // so the ad callbacks reach this fragment.
                        mHandler.sendEmptyMessage(2);
                        mHasClickWatch = true;
                        AdManager.getInstance().setVideoAdListener(mVideoListener);
                        if (AdManager.getInstance().showVideoAd()) {
                            ViewHelper.logSelectContent(getActivity(), "Unlock_Result", "Video");
                            mVideoShowing = true;
                        } else {
                            // No video is ready, so one is loaded and message 6 is armed: after
                            // mVideoTimeout, 10000 ms by default, the interstitial fallback runs
                            // unless onAdLoaded cancels it first.
                            AdManager.getInstance().loadVideoAd(AdConfig.UNLOCK_VIDEO_AD);
                            mHandler.sendEmptyMessageDelayed(6, mVideoTimeout);
                        }
                    }
                } else {
                    AppUtils.showToast(getStringById(R.string.lw), Toast.LENGTH_LONG);
                    ViewHelper.logSelectContent(getActivity(), "Unlock_Result", "NoNetwork");
                }
                break;
            case R.id.yj:
                ViewHelper.logUserEvent(mContext, "解锁弹窗点击订阅按钮：" + mTypeName + ",来源：" + mSource);
                // PRO_FROM records the item type and source, prefixed "UnlockFailed_" when clicked
                // from the failed state and "Unlock_" otherwise.
                Bundle bundle = new Bundle();
                if (TextUtils.equals(mBtnWatch.getText().toString(),getStringById(R.string.pu))){
                    ViewHelper.logSelectContent(getActivity(), "Click_UnlockFailedFragment", "Pro");
                    bundle.putString("PRO_FROM", "UnlockFailed_" + mTypeName + ",来源：" + mSource);
                } else {
                    ViewHelper.logSelectContent(getActivity(), "Click_UnlockFragment", "Pro");
                    bundle.putString("PRO_FROM", "Unlock_" + mTypeName + ",来源：" + mSource);
                }

                androidx.core.app.c.a((AppCompatActivity) getActivity(), SubscribeProFragment.class, bundle, R.id.kq, true, true);
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Ignored while the fragment is not added; otherwise only the "SubscribePro" key can
        // trigger the call on the next lines, the same one the close button makes.
        if (isAdded()) {
            if (TextUtils.equals(key, "SubscribePro") && androidx.core.app.c.h(getContext())) {
                androidx.core.app.c.d((AppCompatActivity) getActivity(), UnLockStickerFragment.class);
            }
        }
    }

    // Messages: 1 initial state, 2 waiting for an ad, 3 unlock failed,
    // 4 no ad available (item is unlocked anyway), 5 ad ready, 6 video timed out.
    private static class FragmentHandler extends Handler {
        /**
         * A weak reference, because the handler can hold delayed messages for seconds and must not
         * keep a destroyed fragment alive; messages arriving after it is collected are dropped.
         */
        private final WeakReference<UnLockStickerFragment> mFragment;

        FragmentHandler(UnLockStickerFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            UnLockStickerFragment f = mFragment.get();
            if (f == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Initial state: both buttons shown, default texts set, any spinner stopped;
                    // the item images load only when an item is present.
                    ViewHelper.setVisibleOrGone(f.mBtnWatch, true);
                    ViewHelper.setVisibleOrGone(f.mBtnJoinPro, true);
                    ViewHelper.setTextIfNotEmpty(f.mTextDesc, f.getStringById(R.string.t2));
                    ViewHelper.setTextIfNotEmpty(f.mBtnWatch, f.getStringById(R.string.ss));
                    ViewHelper.setTextIfNotEmpty(f.mTextTitle, f.getStringById(R.string.sw));
                    ViewHelper.capitalizeText(f.mTextTitle, f.getContext());
                    if (f.mIvIcon != null) {
                        f.mIvIcon.clearAnimation();
                    }
                    if (f.mStoreBean == null) {
                        return;
                    }
                    String colorUrl = null;
                    String url;
                    if (f.mStoreBean instanceof FrameConfig) {
                        FrameConfig frame = (FrameConfig) f.mStoreBean;
                        String packageName = frame.name;
                        // Keeps the frame name up to and including its last underscore and appends
                        // the width: name "abc_12" with width 600 gives "abc_600"; with no
                        // underscore lastIndexOf is -1, so the result is just "600".
                        String realPackageName = packageName.substring(0, packageName.lastIndexOf("_") + 1) + frame.width;

                        colorUrl = frame.path;
                        url = androidx.core.app.c.k(realPackageName);
                    } else {
                        url = f.mStoreBean.iconUrl;
                    }
                    // The icon is cached from its source and loaded without a fade;
                    // ImageLoadCallback is handed the progress and retry views along with the
                    // target.
                    DrawableTypeRequest<String> request = Glide.with(CollageMakerApplication.getAppContext()).load(url);
                    request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                    request.dontAnimate();
                    request.into(new ImageLoadCallback(f.mIvIcon, f.mProgress, f.mIvRetry, url));

                    // Only frames set colorUrl, so the second image (its path) loads only for
                    // them, with a fallback drawable on error.
                    if (colorUrl != null) {
                        DrawableRequestBuilder<String> proRequest = Glide.with(f.getActivity()).load(colorUrl);
                        proRequest.error(R.drawable.a0y);
                        proRequest.into(f.mIvPro);
                    }
                    break;
                case 2:
                    // Waiting state: buttons, progress, retry and pro image hidden, texts changed
                    // to the waiting strings.
                    ViewHelper.setVisibleOrGone(f.mBtnWatch, false);
                    ViewHelper.setVisibleOrGone(f.mBtnJoinPro, false);
                    ViewHelper.setVisibleOrGone(f.mProgress, false);
                    ViewHelper.setVisibleOrGone(f.mIvRetry, false);
                    ViewHelper.setVisibleOrGone(f.mIvPro, false);
                    ViewHelper.setTextIfNotEmpty(f.mTextTitle, f.getStringById(R.string.kb));
                    ViewHelper.setTextIfNotEmpty(f.mTextDesc, f.getStringById(R.string.t3));
                    ViewHelper.capitalizeText(f.mTextTitle, f.getContext());
                    // Cancels any icon load still in flight so it cannot replace the spinner
                    // drawable set next.
                    Glide.clear(f.mIvIcon);
                    if (f.mIvIcon != null) {
                        f.mIvIcon.setImageResource(R.drawable.zf);
                    }
                    // Turns the icon a full circle about its centre every 2000 ms at constant
                    // speed, repeating until cleared.
                    RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    rotateAnimation.setDuration(2000);
                    rotateAnimation.setRepeatCount(Animation.INFINITE);
                    rotateAnimation.setFillAfter(true);
                    rotateAnimation.setStartOffset(10);
                    ViewHelper.startAnimationSafely(f.mIvIcon, rotateAnimation);
                    break;
                case 3:
                    // Failed state: both ad listeners are cleared so late callbacks cannot unlock,
                    // and the watch text set here is what onClick compares to detect this state.
                    AdManager.getInstance().setVideoAdListener(null);
                    PermissionUtils.setFullAdListener(null);
                    ViewHelper.logSelectContent(f.getActivity(), "Unlock_Result", "UnlockFailed");
                    ViewHelper.logSelectContent(f.getContext(), "Screen", "UnLockFailedFragment");
                    ViewHelper.setVisibleOrGone(f.mBtnWatch, true);
                    ViewHelper.setVisibleOrGone(f.mBtnJoinPro, true);
                    ViewHelper.setVisibleOrGone(f.mProgress, false);
                    ViewHelper.setVisibleOrGone(f.mIvPro, false);
                    ViewHelper.setTextIfNotEmpty(f.mTextTitle, f.getStringById(R.string.st));
                    ViewHelper.setTextIfNotEmpty(f.mTextDesc, f.getStringById(R.string.su));
                    ViewHelper.setTextIfNotEmpty(f.mBtnWatch, f.getStringById(R.string.pu));
                    ViewHelper.capitalizeText(f.mTextTitle, f.getContext());
                    if (f.mIvIcon != null) {
                        f.mIvIcon.clearAnimation();
                    }
                    if (f.mIvIcon != null) {
                        f.mIvIcon.setImageResource(R.drawable.ze);
                    }
                    break;
                case 4:
                    // No-ad state: the item is downloaded anyway and the buttons are hidden,
                    // leaving only the result text and icon.
                    AdManager.getInstance().setVideoAdListener(null);
                    PermissionUtils.setFullAdListener(null);
                    ViewHelper.logSelectContent(f.getActivity(), "Unlock_Result", "NoAd");
                    if (f.mStoreBean != null) {
                        CloudStoreManager.getInstance().downloadItem(f.mStoreBean);
                    }
                    ViewHelper.setVisibleOrGone(f.mBtnWatch, false);
                    ViewHelper.setVisibleOrGone(f.mBtnJoinPro, false);
                    ViewHelper.setVisibleOrGone(f.mProgress, false);
                    ViewHelper.setVisibleOrGone(f.mIvPro, false);
                    ViewHelper.setTextIfNotEmpty(f.mTextTitle, f.getStringById(R.string.m8));
                    ViewHelper.setTextIfNotEmpty(f.mTextDesc, f.getStringById(R.string.m7));
                    if (f.mIvIcon != null) {
                        f.mIvIcon.clearAnimation();
                    }
                    if (f.mIvIcon != null) {
                        f.mIvIcon.setImageResource(R.drawable.x7);
                    }
                    break;
                case 5:
                    // An ad is on screen, so the only change is stopping the spinner.
                    if (f.mIvIcon != null) {
                        f.mIvIcon.clearAnimation();
                    }
                    break;
                case 6:
                    // Same decision as onAdLoadFailed. Show an interstitial now if possible,
                    // otherwise load one and arm the 4 fallback.
                    if (PermissionUtils.showFullAd(3, f.mActivity)) {
                        AdManager.getInstance().setVideoAdListener(null);
                        f.mUnlockDone = true;
                        CloudStoreManager.getInstance().downloadItem(f.mStoreBean);
                        ViewHelper.logSelectContent(CollageMakerApplication.getAppContext(), "Unlock_Result", "InterstitialAd");
                    } else {
                        PermissionUtils.setFullAdListener(f.mInterstitialListener);
                        PermissionUtils.loadFullAd(f.getContext(), 3);
                        // Arms the no-ad deadline after mInterstitialTimeout, 4000 ms by default,
                        // which onFullAdLoaded cancels if the interstitial arrives first.
                        sendEmptyMessageDelayed(4, f.mInterstitialTimeout);
                    }
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner while paused; onResume restarts the same animation.
        if (mIvIcon != null && mIvIcon.getAnimation() != null) {
            mIvIcon.getAnimation().cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIvIcon != null && mIvIcon.getAnimation() != null) {
            mIvIcon.getAnimation().start();
        }
        // Returning after a finished unlock closes the dialog. Returning from a video counts as
        // success only for play state 2, watched to the end. Any other state shows the failed state.
        if (mUnlockDone) {
            androidx.core.app.c.d((AppCompatActivity) getActivity(), UnLockStickerFragment.class);
        } else if (mVideoShowing) {
            if (AdManager.getInstance().getPlayState() == 2) {
                CloudStoreManager.getInstance().downloadItem(mStoreBean);
                androidx.core.app.c.d((AppCompatActivity) getActivity(), UnLockStickerFragment.class);
            } else {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(3);
                }
            }
        }
        // The play state is cleared on every resume, whatever the outcome.
        AdManager.getInstance().resetState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only name, activeType, iconUrl and packageUrl are kept, so other fields of the object
        // onViewCreated rebuilds keep what its no-argument constructor gives.
        if (mStoreBean != null) {
            // Type code: 1 FilterItem2, 2 LightFxItem, 3 FontItem, 4 StickerPackInfo, 0 anything
            // else. onViewCreated maps 0 back to FrameConfig. Nothing is saved when there is no item.
            outState.putInt("type", mStoreBean instanceof FilterItem2 ? 1 : (mStoreBean instanceof LightFxItem ? 2
                    : (mStoreBean instanceof FontItem ? 3 : (mStoreBean instanceof StickerPackInfo ? 4 : 0))));
            outState.putString("packageName", mStoreBean.name);
            outState.putInt("activeType", mStoreBean.activeType);
            outState.putString("iconURL", mStoreBean.iconUrl);
            outState.putString("packageURL", mStoreBean.packageUrl);
            // The two flags are stored inside the item check, so they are saved only together with
            // an item.
            outState.putBoolean("mVideoShowing", mVideoShowing);
            outState.putBoolean("mHasClickWatch", mHasClickWatch);
        }
    }

    /**
     * Supplies the item and the source label; message 1, posted from onViewCreated, reads
     * mStoreBean to load the icon, so the item has to be set before that message runs.
     */
    public void showUnlockDialog(BaseMusicInfo store, String from) {
        mStoreBean = store;
        mSource = from;

        if (mStoreBean instanceof FilterItem2) {
            mTypeName = "Filter";
        } else if (mStoreBean instanceof LightFxItem) {
            mTypeName = "LightFx";
        } else if (mStoreBean instanceof FontItem) {
            mTypeName = "Font";
        }

        ViewHelper.logUserEvent(getContext(), "显示解锁弹窗：" + mTypeName + ",来源："  + mSource);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            // Saved values are used only when no item is set yet, so one passed to
            // showUnlockDialog on this instance takes precedence; a missing activeType comes back
            // as 1.
            if (mStoreBean == null) {
                int type = savedInstanceState.getInt("type", 0);
                mStoreBean = type == 1 ? new FilterItem2() : (type == 2 ? new LightFxItem()
                        : (type == 3 ? new FontItem() : (type == 4 ? new StickerPackInfo() : new FrameConfig())));
                mStoreBean.activeType = savedInstanceState.getInt("activeType", 1);
                mStoreBean.name = savedInstanceState.getString("packageName");
                mStoreBean.iconUrl = savedInstanceState.getString("iconURL");
                mStoreBean.packageUrl = savedInstanceState.getString("packageURL");
            }
            mVideoShowing = savedInstanceState.getBoolean("mVideoShowing", false);
            mHasClickWatch = savedInstanceState.getBoolean("mHasClickWatch", false);
        }
        // The handler is created here and message 1 is posted, so the initial state is applied
        // after this method returns.
        mHandler = new FragmentHandler(this);
        mHandler.sendEmptyMessage(1);
        mVideoTimeout = PrefsHelper.getInt(getContext(), "unlockVideoTimeout", 10000);
        mInterstitialTimeout = PrefsHelper.getInt(getContext(), "unlockInterstitialTimeout", 4000);
        // After recreation in the middle of a watch flow the video listener is re-attached; the
        // interstitial listener only when no video was playing, since a playing video ends in
        // onResume instead.
        if (mHasClickWatch) {
            AdManager.getInstance().setVideoAdListener(mVideoListener);
            if (!mVideoShowing) {
                PermissionUtils.setFullAdListener(mInterstitialListener);
            }
        }

        androidx.core.app.c.a(this);
    }
}
