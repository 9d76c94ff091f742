/*
 * Shows a panel that lets the user remove the mark from an edited image by watching a rewarded
 * video, by falling back to an interstitial ad, or by buying pro. A watch click posts a loading
 * state to RemoveMarkHandler, then shows the video or loads it with a timeout. A failed or late
 * video moves on to an interstitial, and if that also fails the handler records that no ad was
 * available. The ad listeners and lifecycle methods share the flags mEnableClose, mVideoShowing
 * and mNoAd, and onResume and onDestroyView read them to decide whether to call removeWaterMark.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.c;

import com.bumptech.glide.Glide;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.activity.ImageEditActivity;
import com.jalralin.collagemaker.appdata.AdConfig;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemHolder;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.widget.CircularProgressView;
import com.jalralin.collagemaker.widget.EditLayoutView;
import com.jalralin.collagemaker.widget.ToastCompat;
import com.torsavia.glitchvideo.EditActivity;

import java.lang.ref.WeakReference;

import unnamed.AdManager;
import com.jalralin.collagemaker.fragment.commonfragment.BaseFragment;
import unnamed.ClickThrottle;
import unnamed.CloudStoreManager;
import unnamed.ImageUtils;
import unnamed.Logger2;
import unnamed.PermissionUtils;
import unnamed.PrefsHelper;
import unnamed.ViewHelper;
import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Also listens for shared preference changes, so a pro subscription that completes while the panel
 * is open removes the mark and closes it.
 */
public class ImageRemoveMarkFragment extends BaseFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    Button mBtnBuy;
    AppCompatImageView mBtnDown;
    TextView mBtnRetry;
    Button mBtnWatch;
    FrameLayout mLayoutIcon;
    LinearLayout mLayoutLoadingRetry;
    View mLayoutPro;
    AppCompatImageView mIvLoading;
    TextView mTvDesc;
    TextView mTvTip;
    TextView mTvPriceYearly;
    TextView mTvTitle;
    CircularProgressView mProgress;
    View mProDetails;

    /**
     * Created in onViewCreated and null before then, which is why several callbacks check it
     * first.
     */
    private RemoveMarkHandler mHandler;

    /**
     * Set once removal has been earned: a completed video, a completed interstitial, or an
     * interstitial that was shown. onResume then removes the mark, and onPause stops closing the
     * panel.
     */
    private boolean mEnableClose;
    private EditLayoutView mEditLayoutView;
    /**
     * Set by message 4 when no ad could be obtained; onDestroyView then removes the mark anyway.
     */
    private boolean mNoAd;
    /**
     * Milliseconds to wait for a video load before trying the interstitial; read from preferences,
     * default 10000.
     */
    private int mVideoTimeout;
    /**
     * Milliseconds to wait for the interstitial before declaring no ad; read from preferences,
     * default 4000.
     */
    private int mInterstitialTimeout;
    /**
     * Set when a video show starts, so that onPause keeps the panel open and onResume checks the
     * play state. It is saved across recreation.
     */
    private boolean mVideoShowing;
    /**
     * Set by every handler message, and saved and restored so the loading/retry layout reappears
     * after recreation.
     */
    private boolean mShowLoadingLayout;
    /**
     * Makes closeFragment run once; later calls, such as the one from removeWaterMark during
     * onDestroyView, do nothing.
     */
    private boolean mIsClosing;
    private SpannableString mTipSpan;
    private TextView mTvProDesc;
    /**
     * Listener for the interstitial that serves as the fallback when no video is available.
     */
    private PermissionUtils.FullAdListener mAdListener = new PermissionUtils.FullAdListener() {
        @Override
        public void onFullAdClosed(boolean completed) {
            // Only a completed interstitial earns removal; an incomplete close leaves the state
            // unchanged.
            if (completed) {
                mEnableClose = true;
                if (mActivity instanceof EditActivity) {
                    ((EditActivity) mActivity).setHasWaterMark(true);
                }
                Logger2.log("RemoveWaterMarkFragment", "FullAdClosed, remove water");
            }
        }

        @Override
        public void onFullAdLoadFailed(boolean init) {
            if (init) {
                Logger2.log("RemoveWaterMarkFragment", "onFullAdLoadFailed");
                PermissionUtils.setFullAdListener(null);
                // Removing and then sending leaves exactly one message 4 queued, firing now
                // instead of at the interstitial deadline.
                mHandler.removeMessages(4);
                mHandler.sendEmptyMessage(4);
            }
        }

        @Override
        public void onFullAdLoaded(boolean init) {
            if (init) {
                Logger2.log("RemoveWaterMarkFragment", "onFullAdLoaded");
                // A pending message 4 means the fallback is still waiting for this interstitial;
                // once that deadline has fired or been cancelled, a late load is ignored.
                if (mHandler == null || !mHandler.hasMessages(4)) {
                    return;
                }
                // If the ad with slot 3 is not shown, the pending message 4 stays armed and still
                // ends the wait.
                if (!PermissionUtils.showFullAd(3, mActivity)) {
                    return;
                }

                mEnableClose = true;
                AdManager.getInstance().setVideoAdListener(null);
                ViewHelper.logSelectContent(CollageMakerApplication.getAppContext(),
                        "Remove_Water_Result", "InterstitialAd");
                // Cancels the no-ad deadline; message 5 only stops the spinner while the ad plays.
                mHandler.removeMessages(4);
                mHandler.sendEmptyMessage(5);
            }
        }
    };
    /**
     * Drives the panel state by message code: 2 loading, 3 retry after failure, 4 no ad available,
     * 5 stop the spinner while an ad plays, 6 try the interstitial. It holds the fragment weakly,
     * so delayed messages do not keep a destroyed fragment alive.
     */
    private static class RemoveMarkHandler extends Handler {
        private final WeakReference<ImageRemoveMarkFragment> mFragmentRef;

        RemoveMarkHandler(ImageRemoveMarkFragment fragment) {
            mFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            final ImageRemoveMarkFragment fragment = mFragmentRef.get();
            // The fragment has been collected, so the message is dropped.
            if (fragment == null) {
                return;
            }
            // Runs for every code, including 5 and 6, so the loading/retry layout stays visible
            // once any ad step has started.
            fragment.mShowLoadingLayout = true;
            ViewHelper.setVisibleOrGone(fragment.mLayoutLoadingRetry, true);
            switch (msg.what) {
                case 2:
                    ViewHelper.setVisibleOrGone(fragment.mBtnRetry, false);
                    ViewHelper.setVisibleOrGone(fragment.mProgress, false);
                    ViewHelper.setTextIfNotEmpty(fragment.mTvTitle,
                            fragment.getString(R.string.kb));
                    ViewHelper.setTextIfNotEmpty(fragment.mTvDesc,
                            fragment.getString(R.string.t3));
                    ViewHelper.capitalizeText(fragment.mTvTitle, fragment.getContext());

                    // Clears any Glide request on the view so a pending load cannot replace the
                    // spinner image set next.
                    Glide.clear(fragment.mIvLoading);
                    if (fragment.mIvLoading != null) {
                        fragment.mIvLoading.setImageResource(R.drawable.zf);
                    }

                    // Spins around the view centre, one turn every 2000 ms, repeating until
                    // cleared by message 3, 4 or 5 or cancelled in onPause.
                    RotateAnimation rotateAnimation = new RotateAnimation(
                            0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    LinearInterpolator interpolator = new LinearInterpolator();
                    rotateAnimation.setInterpolator(interpolator);
                    rotateAnimation.setDuration(2000);
                    rotateAnimation.setRepeatCount(Animation.INFINITE);
                    rotateAnimation.setFillAfter(true);
                    rotateAnimation.setStartOffset(10);
                    ViewHelper.startAnimationSafely(fragment.mIvLoading, rotateAnimation);

                    break;
                case 3:
                    // Unregisters both ad listeners so a late callback cannot override the failure
                    // state; mBtnRetry is shown so the user can start again.
                    AdManager.getInstance().setVideoAdListener(null);
                    PermissionUtils.setFullAdListener(null);
                    ViewHelper.setVisibleOrGone(fragment.mBtnRetry, true);
                    ViewHelper.setVisibleOrGone(fragment.mProgress, false);
                    ViewHelper.setTextIfNotEmpty(fragment.mTvTitle,
                            fragment.getString(R.string.st));
                    ViewHelper.setTextIfNotEmpty(fragment.mTvDesc,
                            fragment.getString(R.string.su));
                    ViewHelper.capitalizeText(fragment.mTvTitle, fragment.getContext());
                    if (fragment.mIvLoading != null) {
                        fragment.mIvLoading.clearAnimation();
                    }
                    if (fragment.mIvLoading != null) {
                        fragment.mIvLoading.setImageResource(R.drawable.ze);
                    }
                    break;
                case 4:
                    // Final fallback: with both listeners cleared, mNoAd makes onDestroyView
                    // remove the mark even though no ad ran.
                    AdManager.getInstance().setVideoAdListener(null);
                    PermissionUtils.setFullAdListener(null);
                    ViewHelper.logSelectContent(fragment.getActivity(), "Remove_Water_Result", "NoAd");
                    fragment.mNoAd = true;
                    ViewHelper.setVisibleOrGone(fragment.mBtnRetry, false);
                    ViewHelper.setVisibleOrGone(fragment.mProgress, false);

                    ViewHelper.setTextIfNotEmpty(fragment.mTvTitle,
                            fragment.getString(R.string.m8));
                    ViewHelper.setTextIfNotEmpty(fragment.mTvDesc,
                            fragment.getString(R.string.m7));
                    if (fragment.mIvLoading != null) {
                        fragment.mIvLoading.clearAnimation();
                    }
                    if (fragment.mIvLoading != null) {
                        fragment.mIvLoading.setImageResource(R.drawable.x7);
                    }
                    break;
                case 5:
                    if (fragment.mIvLoading != null) {
                        fragment.mIvLoading.clearAnimation();
                    }
                    break;
                case 6:
                    // If the interstitial is already available it is shown at once and removal is
                    // granted before it closes.
                    if (PermissionUtils.showFullAd(3, fragment.mActivity)) {
                        AdManager.getInstance().setVideoAdListener(null);
                        fragment.mEnableClose = true;
                        ViewHelper.logSelectContent(CollageMakerApplication.getAppContext(),
                                "Unlock_Result", "InterstitialAd");
                    } else {
                        // Otherwise the interstitial is loaded and message 4 is armed as its
                        // deadline, for example 4000 ms by default. mAdListener shows the ad only
                        // while that message is still pending.
                        PermissionUtils.loadFullAd(fragment.getContext(), 3);
                        sendEmptyMessageDelayed(4, fragment.mInterstitialTimeout);
                    }
                    break;
            }
        }
    }

    /**
     * Fills the pro offer texts with the price returned by c.a for the product id. setText
     * replaces earlier content before the link is appended, so calling this each time the pro
     * layout opens does not stack links.
     */
    @SuppressLint("SetTextI18n")
    private void setupProTip() {
        String price = c.a(mContext, "vhs.vaporwave.glitcheffects.glitchphotoeditor.glitchcampro", "$3.99");
        mTvTip.setText(getString(R.string.ng, price));
        mTipSpan = new SpannableString(getString(R.string.nt));
        mTipSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Stops the tap from leaving a coloured highlight behind on the tip text.
                mTvTip.setHighlightColor(Color.TRANSPARENT);
                ViewHelper.setVisibleOrGone(mProDetails, true);
                ViewHelper.startAnimationSafely(mProDetails,
                        AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                int linkCol = Color.parseColor("#000000");
                ds.setColor(linkCol);
                ds.setUnderlineText(true); // 设置下划线
            }
        }, 0, mTipSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvTip.append(mTipSpan);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        mTvTip.setMovementMethod(LinkMovementMethod.getInstance());

        // mProDetails must already be inflated here, or this lookup throws.
        mTvProDesc = mProDetails.findViewById(R.id.y8);
        mTvProDesc.setText(getString(R.string.rs, price) + "\n\n- " + getString(R.string.rt));
        mTvPriceYearly.setText(getString(R.string.nm, price));
    }

    /**
     * Listener for the rewarded video, which is the first ad tried after a watch click.
     */
    private AdManager.VideoAdListener mVideoListener = new AdManager.VideoAdListener() {

        @Override
        public void onAdLoadFailed() {
            AdManager.getInstance().setVideoAdListener(null);
            // A pending message 4 means the interstitial fallback is already under way, so it is
            // not started twice. Otherwise any timed message 6 is replaced by an immediate one.
            if (!mHandler.hasMessages(4)) {
                mHandler.removeMessages(6);
                mHandler.sendEmptyMessage(6);
            }
        }

        @Override
        public void onAdLoaded() {
            Logger2.log("RemoveWaterMarkFragment", "onVideoAdLoaded");
            // A successful show cancels both deadlines and the interstitial listener, so only the
            // video can earn removal from here on.
            if (AdManager.getInstance().showVideoAd()) {
                if (mHandler != null) {
                    mHandler.removeMessages(4);
                    mHandler.removeMessages(6);
                    PermissionUtils.setFullAdListener(null);
                    ViewHelper.logSelectContent(CollageMakerApplication.getAppContext(), "Remove_Water_Result", "Video");
                    mVideoShowing = true;
                    mHandler.sendEmptyMessage(5);
                }
            } else {
                // A loaded video that fails to show is handled as a load failure, which moves on
                // to the interstitial.
                onAdLoadFailed();
            }

        }

        @Override
        public void onRewarded(boolean isCompletedView) {
            Logger2.log("RemoveWaterMarkFragment", "onRewarded isCompletedView = " + isCompletedView);
            // Only a fully watched video earns removal; an incomplete view switches to the retry
            // state through message 3.
            if (isCompletedView) {
                Logger2.log("RemoveWaterMarkFragment", "onRewarded, isCompletedView = true, remove water");
                mEnableClose = true;
                if (mActivity instanceof EditActivity) {
                    ((EditActivity) mActivity).setHasWaterMark(true);
                }
            } else if (mHandler != null) {
                mHandler.sendEmptyMessage(3);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.c3;
    }

    /**
     * Grants removal: refreshes item borders, disables the item limit, re-renders the edit view
     * with filter argument 1, then closes the panel.
     */
    private void removeWaterMark() {
        ItemUtils.refreshBorder();
        ItemHolder.getInstance().setLimitDisabled(true);
        if (mEditLayoutView != null) {
            mEditLayoutView.renderFilter(1);
        }
        closeFragment();
    }

    /**
     * Clears both ad listeners before handing this class to c.d, so no ad callback reaches a
     * closing fragment.
     */
    public void closeFragment() {
        if (mIsClosing) {
            return;
        }
        mIsClosing = true;
        AdManager.getInstance().setVideoAdListener(null);
        PermissionUtils.setFullAdListener(null);
        c.d(mActivity, ImageRemoveMarkFragment.class);
    }

    /**
     * Back closes one layer at a time: first the pro details panel, then the pro layout (restoring
     * mBtnDown), and only then the whole panel.
     */
    public void handleBackPress() {
        if (ViewHelper.isViewShown(mProDetails)) {
            ViewHelper.setVisibleOrGone(mProDetails, false);
            return;
        }
        if (ViewHelper.isViewShown(mLayoutPro)) {
            ViewHelper.setVisibleOrGone(mLayoutPro, false);
            ViewHelper.setVisibleOrGone(mBtnDown, true);
            return;
        }
        closeFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restarts the activity's preview, which onResume stopped.
        if (mActivity instanceof ImageEditActivity) {
            ((ImageEditActivity) mActivity).onPreviewStart();
        }
        // No ad could be provided, so removal is granted as the panel goes away.
        if (mNoAd) {
            Logger2.log("RemoveWaterMarkFragment", "onDestroyView NoAd, remove water");
            removeWaterMark();
            if (mActivity instanceof EditActivity) {
                ((EditActivity) mActivity).setHasWaterMark(true);
            }
        }
        AdManager.getInstance().resetState();
        AdManager.getInstance().setVideoAdListener(null);
        PermissionUtils.setFullAdListener(null);
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        // Drops pending messages 4 and 6 so a delayed timeout cannot run against the destroyed
        // views.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // Paired with c.a(this) in onViewCreated.
        c.b(this);
    }

    public void onClickView(View v) {
        // Throttles rapid repeated clicks, so double taps cannot start two ad chains.
        if (!ClickThrottle.isAllowed("sclick:button-click")) {
            return;
        }
        switch (v.getId()) {
            case R.id.f3:
            case R.id.u5:
                closeFragment();
                ViewHelper.logSelectContent(CollageMakerApplication.getAppContext(), "Click_RemoveWaterFragment", "Close");
                break;
            case R.id.fr:
                ViewHelper.logSelectContent(mContext, "Entry_Pro_Cilck", "RemoveWaterMark");
                // Completion is reported through onSharedPreferenceChanged, not here.
                CloudStoreManager.getInstance().purchase(mActivity,
                        "vhs.vaporwave.glitcheffects.glitchphotoeditor.glitchcampro");
                break;
            case R.id.fs:
                // Hides the pro layout and brings back mBtnDown, matching the second step of
                // handleBackPress.
                ViewHelper.setVisibleOrGone(mLayoutPro, false);
                ViewHelper.setVisibleOrGone(mBtnDown, true);
                break;
            case R.id.g0:
                ViewHelper.logSelectContent(CollageMakerApplication.getAppContext(), "Click_RemoveWaterFragment", "Remove");
                ViewHelper.setVisibleOrGone(mLayoutPro, true);
                ViewHelper.setVisibleOrGone(mBtnDown, false);
                setupProTip();
                break;
            case R.id.yv:
            case R.id.g1:
                ViewHelper.logSelectContent(CollageMakerApplication.getAppContext(), "Click_RemoveWaterFragment", "Watch");
                // If the c.i check fails, a toast is shown, NoNetwork is logged and no ad chain
                // starts.
                if (!c.i(CollageMakerApplication.getAppContext())) {
                    ToastCompat.makeText(CollageMakerApplication.getAppContext(), R.string.lw,
                            Toast.LENGTH_LONG).show();
                    ViewHelper.logSelectContent(CollageMakerApplication.getAppContext(), "Remove_Water_Result", "NoNetwork");
                    return;
                }
                // The loading state is posted before the listeners are registered and the ad is
                // requested, so the spinner is up even if a callback arrives at once.
                mHandler.sendEmptyMessage(2);
                AdManager.getInstance().setVideoAdListener(mVideoListener);
                PermissionUtils.setFullAdListener(mAdListener);
                if (AdManager.getInstance().isVideoAdReady()) {
                    ViewHelper.logSelectContent(CollageMakerApplication.getAppContext(), "Remove_Water_Result", "Video");
                    mVideoShowing = true;
                    AdManager.getInstance().showVideoAd();
                } else {
                    AdManager.getInstance().loadVideoAd(AdConfig.UNLOCK_VIDEO_AD);
                    // The video deadline, 10000 ms by default, triggers the interstitial fallback
                    // in message 6 unless a load callback cancels it first.
                    mHandler.sendEmptyMessageDelayed(6, mVideoTimeout);
                }
                break;
            case R.id.io:
                ViewHelper.setVisibleOrGone(mProDetails, false);
                ViewHelper.startAnimationSafely(mProDetails,
                        AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out));
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Logger2.log("RemoveWaterMarkFragment", "onSharedPreferenceChanged key = " + key);
        if (TextUtils.equals("SubscribePro", key)) {
            if (c.h(mContext)) {
                ViewHelper.logSelectContent(mContext, "Entry_Pro_Success", "RemoveWaterMark");
                ItemUtils.refreshBorder();
                if (mEditLayoutView != null) {
                    mEditLayoutView.renderFilter(1);
                }
                if (mActivity instanceof EditActivity) {
                    ((EditActivity) mActivity).setHasWaterMark(true);
                }
                closeFragment();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the spinner; onResume starts the same animation again.
        if (mIvLoading != null && mIvLoading.getAnimation() != null) {
            mIvLoading.getAnimation().cancel();
        }
        // Leaving the screen without an ad playing and without earned removal dismisses the panel
        // instead of keeping it open.
        if (!mVideoShowing && !mEnableClose) {
            closeFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops the activity preview while the panel is shown; onDestroyView restarts it.
        if (mActivity instanceof ImageEditActivity) {
            ((ImageEditActivity) mActivity).onPreviewStop();
        }
        if (mIvLoading != null && mIvLoading.getAnimation() != null) {
            mIvLoading.getAnimation().start();
        }
        // An earned removal is applied on return, for example after a completed interstitial
        // closes.
        if (mEnableClose) {
            Logger2.log("RemoveWaterMarkFragment", "onResume, mEnableClose = true, remove water");
            removeWaterMark();
            if (mActivity instanceof EditActivity) {
                ((EditActivity) mActivity).setHasWaterMark(true);
            }
        } else if (mVideoShowing) {
            // state 2: the rewarded video was watched to the end
            if (AdManager.getInstance().getPlayState() == 2) {
                // A completed video removes the mark; any other play state falls through to the
                // retry state.
                Logger2.log("RemoveWaterMarkFragment", "onResume, VideoAd Watch All, remove water");
                removeWaterMark();
                if (mActivity instanceof EditActivity) {
                    ((EditActivity) mActivity).setHasWaterMark(true);
                }
            } else if (mHandler != null) {
                Logger2.log("RemoveWaterMarkFragment", "onResume, VideoAd Watch Cancel, remove water fail");
                mHandler.sendEmptyMessage(3);
            }
        }
        // Reset only after the play state has been read, so the next show starts from a clean
        // state.
        AdManager.getInstance().resetState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the item limit is already reached, the panel is handed to c.d immediately and nothing
        // is set up.
        if (ItemHolder.getInstance().isLimitReached()) {
            c.d(mActivity, ImageRemoveMarkFragment.class);
            return;
        }
        if (savedInstanceState != null) {
            // Restores the flags saved by onSaveInstanceState so a recreated panel shows the same
            // layout and still checks a running video on resume.
            mShowLoadingLayout = savedInstanceState.getBoolean("mShowLoadingLayout", mShowLoadingLayout);
            mVideoShowing = savedInstanceState.getBoolean("mVideoShowing", false);
        }
        ViewHelper.setVisibleOrGone(mLayoutLoadingRetry, mShowLoadingLayout);
        mHandler = new ImageRemoveMarkFragment.RemoveMarkHandler(this);
        mVideoTimeout = PrefsHelper.getInt(getContext(), "unlockVideoTimeout", 10000);
        mInterstitialTimeout = PrefsHelper.getInt(getContext(), "unlockInterstitialTimeout", 4000);
        // Registers both listeners up front, so ad callbacks that arrive before any click are
        // still handled.
        AdManager.getInstance().setVideoAdListener(mVideoListener);
        PermissionUtils.setFullAdListener(mAdListener);
        mEditLayoutView = mActivity.findViewById(R.id.j6);
        c.a(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("mShowLoadingLayout", mShowLoadingLayout);
        outState.putBoolean("mVideoShowing", mVideoShowing);
    }

    @Override
    protected String getFragmentTag() {
        return "RemoveWaterMarkFragment";
    }
}
