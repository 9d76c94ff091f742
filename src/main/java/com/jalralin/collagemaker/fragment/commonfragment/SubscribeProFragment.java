/*
 * Shows the Pro subscription screen. It fills three price texts, plays a looping promo video from
 * app storage or downloads that video first, and handles close, buy and details actions through
 * one click handler. The matching binding class injects the view fields before onViewCreated uses
 * them. The fragment registers with CloudStoreManager as a download listener, and both
 * onDownloadSuccess and type-3 events call loadProVideo again. ISubscribeProView callbacks refresh
 * prices and react to purchases, and onDestroy stops the video and removes the listener.
 */
package com.jalralin.collagemaker.fragment.commonfragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.c;

import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.CloudStoreManager;
import unnamed.DownloadTask;
import unnamed.ISubscribeProView;
import unnamed.Logger2;
import unnamed.SubscribeProPresenter;
import unnamed.SelectableItem;
import unnamed.ViewHelper;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class SubscribeProFragment extends BaseMvpFragment<ISubscribeProView, SubscribeProPresenter>
        implements ISubscribeProView, View.OnClickListener, CloudStoreManager.DownloadListener {
    AppCompatImageView mBtnBack;
    TextView mTvTip;
    View mProDetails;
    VideoView mVideoView;
    View mImage;
    View mTopView;
    TextView mTvPriceYearly;

    private TextView mTvDetail;
    private String mFrom;
    /**
     * Names the video download in CloudStoreManager; the download start and success callbacks act
     * only when their key matches it.
     */
    private String mProVideoKey = "pro_video";
    /**
     * Kept as a field so onPriceLoaded can append the same clickable span after it replaces the
     * tip text.
     */
    private SpannableString mTipSpan;

    @Override
    protected SubscribeProPresenter createPresenter() {
        return new SubscribeProPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ca;
    }

    @Override
    protected String getFragmentTag() {
        return "SubscribeFragment";
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments mFrom stays null. TextUtils.equals then matches neither "Camera" nor
        // "Guide", and StringBuilder appends the text "null" to the log message.
        if (getArguments() != null) {
            mFrom = getArguments().getString("PRO_FROM");
        }
        if (TextUtils.equals(mFrom, "Camera") && getActivity() != null) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(4);
        }
        if (TextUtils.equals(mFrom, "Guide")) {
            mBtnBack.setImageResource(R.drawable.h0);
        }
        ViewHelper.logSelectContent(getContext(), "Entry_Pro", mFrom);
        ViewHelper.logUserEvent(getContext(), new StringBuilder().append("\u8ba2\u9605\u8be6\u60c5\u9875\u5c55\u793a\uff0c\u6765\u6e90\uff1a").append(mFrom).toString());
        // The price comes from c.a, given the product id and "$3.99". The same value fills the
        // tip, detail and yearly texts below.
        String price = c.a(mContext, "vhs.vaporwave.glitcheffects.glitchphotoeditor.glitchcampro", "$3.99");
        mTvTip.setText(getString(R.string.ng, price));
        // The tip is the price sentence followed by a link text, and the span covers the whole
        // link string, from 0 to its length.
        mTipSpan = new SpannableString(getString(R.string.nt));
        mTipSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opening the details pauses the video; closing them through the io button or a
                // back press resumes it.
                mTvTip.setHighlightColor(Color.TRANSPARENT);
                if (mVideoView != null) {
                    mVideoView.pause();
                }
                ViewHelper.setVisibleOrGone(mProDetails, true);
                ViewHelper.startAnimationSafely(mProDetails, AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFFFFF"));
                ds.setUnderlineText(true);
            }
        }, 0, mTipSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvTip.append(mTipSpan);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps on the TextView.
        mTvTip.setMovementMethod(LinkMovementMethod.getInstance());
        mTvDetail = mProDetails.findViewById(R.id.y8);
        mTvDetail.setText(getString(R.string.rs, price) + "\n\n- " + getString(R.string.rt));
        mTvPriceYearly.setText(getString(R.string.nm, price));
        loadProVideo();
    }

    @Override
    public void onEvent(Object event) {
        // Only SelectableItem events of type 3 reload the video; every other event is ignored.
        if (event instanceof SelectableItem && ((SelectableItem) event).getType() == 3) {
            loadProVideo();
        }
    }

    private void loadProVideo() {
        // The top view stays hidden until the video has started, or it is shown at once in the
        // download branch.
        mTopView.setVisibility(View.INVISIBLE);
        // The condition needs the file to exist, to be exactly 1531439 bytes and to have no active
        // download for the key. Any other size, such as a partly written file, goes to the else
        // branch.
        File proMp4 = new File(mContext.getFilesDir() + "/pro.mp4");
        // play the cached video only when it is complete and not being downloaded
        if (proMp4.exists() && proMp4.length() == 1531439L && !CloudStoreManager.getInstance().isDownloading(mProVideoKey)) {
            ViewHelper.setVisibleOrGone(mImage, false);
            mVideoView.setVisibility(View.VISIBLE);
            mVideoView.setZOrderMediaOverlay(true);
            mVideoView.setOnPreparedListener(mp -> {
                mVideoView.start();
                // The top view appears 100 ms after start() so that it is drawn over video that is
                // already playing.
                mTopView.postDelayed(() -> mTopView.setVisibility(View.VISIBLE), 100);
            });
            mVideoView.setOnErrorListener(MediaErrorListener.INSTANCE);
            // Restarting on completion loops the video for as long as the fragment shows it.
            mVideoView.setOnCompletionListener(mp -> mVideoView.start());
            mVideoView.setVideoPath(proMp4.getAbsolutePath());
        } else {
            // Without a playable file, the placeholder image is shown until a successful download
            // calls loadProVideo again.
            mTopView.setVisibility(View.VISIBLE);
            ViewHelper.setVisibleOrGone(mImage, true);
            // Registered before the download starts so onDownloadSuccess can reload the video.
            CloudStoreManager.getInstance().addDownloadListener(this);
            // Skips starting a second download while one for the same key is running.
            if (!CloudStoreManager.getInstance().isDownloading(mProVideoKey)) {
                List<DownloadTask> tasks = new ArrayList<>();
                // This path must match the one checked above and deleted in onDownloadStart.
                tasks.add(new DownloadTask(AppConfig.proVideoUrl, mContext.getFilesDir() + "/pro.mp4", mProVideoKey, false));
                CloudStoreManager.getInstance().downloadFiles(mProVideoKey, tasks);
            }
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onPriceLoaded(String price) {
        // getString needs the fragment to be attached, so price updates that arrive after it is
        // detached are dropped.
        if (isAdded()) {
            mTvTip.setText(getString(R.string.ng, price));
            // setText replaced the old text, link included, so the stored span has to be appended
            // again.
            mTvTip.append(mTipSpan);
            mTvDetail.setText(getString(R.string.rs, price) + "\n\n- " + getString(R.string.rt));
            mTvPriceYearly.setText(getString(R.string.nm, price));
        }
    }

    @Override
    public void onPurchaseSuccess(boolean reload) {
        ViewHelper.logUserEvent(getContext(), new StringBuilder().append("\u8ba2\u9605\u8be6\u60c5\u9875\u8d2d\u4e70\u6210\u529f\uff0c\u6765\u6e90\uff1a").append(mFrom).toString());
        ViewHelper.logSelectContent(mContext, "Entry_Pro_Success", mFrom);
        c.d(mActivity, SubscribeProFragment.class);
        // The flag is cleared before the celebration fragment is added, so it shows at most once
        // while Preferences keeps the false value.
        if (Preferences.isShowProCelebrate(mContext)) {
            Preferences.setShowProCelebrate(mContext, false);
            c.a(mActivity, ProCelebrateFrament.class, null, R.id.kq, true, true);
        }
    }

    @Override
    public void onPurchaseRefreshed() {
        Logger2.log("SubscribeFragment", "Successful member purchase, refresh target ui");
    }

    /**
     * Failures change nothing on screen.
     */
    @Override
    public void onPurchaseFailed(String message) {
    }

    @Override
    public void onConfigUpdated(boolean result) {

    }

    @Override
    public void onFilterUpdated(boolean result) {

    }

    @Override
    public void onClick(View v) {
        // These three ids are the ones the binding class wires to this handler: the back button,
        // the buy view and the details close view.
        switch (v.getId()) {
            case R.id.ep:
                ViewHelper.logUserEvent(getContext(), new StringBuilder().append("\u8ba2\u9605\u8be6\u60c5\u9875\u70b9\u51fb\u5173\u95ed\uff0c\u6765\u6e90\uff1a").append(mFrom).toString());
                c.d(mActivity, SubscribeProFragment.class);
                break;
            case R.id.y7:
                ViewHelper.logSelectContent(mContext, "Entry_Pro_Cilck", mFrom);
                ViewHelper.logUserEvent(getContext(), new StringBuilder().append("\u8ba2\u9605\u8be6\u60c5\u9875\u70b9\u51fb\u8d2d\u4e70\uff0c\u6765\u6e90\uff1a").append(mFrom).toString());
                // Starts a purchase for the same product id whose price was read in onViewCreated.
                CloudStoreManager.getInstance().purchase(mActivity, "vhs.vaporwave.glitcheffects.glitchphotoeditor.glitchcampro");
                break;
            case R.id.io:
                // Same steps as handleBackPress: resume the video, then hide the details with the
                // push-down animation.
                if (mVideoView != null) {
                    mVideoView.resume();
                }
                ViewHelper.setVisibleOrGone(mProDetails, false);
                ViewHelper.startAnimationSafely(mProDetails, AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out));
                break;
        }
    }

    @Override
    public void onDownloadProgress(String key, int progress) {

    }

    @Override
    public void onDownloadStart(String key) {
        // Deleting the old file when the download starts makes loadProVideo's size check fail
        // until the new file is complete.
        if (TextUtils.equals(key, mProVideoKey)) {
            new File(mContext.getFilesDir() + "/pro.mp4").delete();
        }
    }

    @Override
    public void onDownloadSuccess(String key) {
        if (TextUtils.equals(key, mProVideoKey)) {
            // Reloading runs the size check again, so a finished file now plays and the image is
            // hidden.
            loadProVideo();
        }
    }

    @Override
    public void onDownloadFailed(String key) {

    }

    public void onStateChanged(String s) {

    }

    /**
     * Returns false when the back press only closed the details panel. Returns true after passing
     * the activity and this class to c.d.
     */
    public boolean handleBackPress() {
        if (ViewHelper.isViewShown(mProDetails)) {
            if (mVideoView != null) {
                mVideoView.resume();
            }
            ViewHelper.setVisibleOrGone(mProDetails, false);
            ViewHelper.startAnimationSafely(mProDetails, AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out));
            return false;
        } else {
            c.d((AppCompatActivity) getActivity(), SubscribeProFragment.class);
            return true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops playback and removes this fragment from the CloudStoreManager listeners it joined
        // in loadProVideo.
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        CloudStoreManager.getInstance().removeDownloadListener(this);
    }
}
