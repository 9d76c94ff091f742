/*
 * Shows an unlock screen for the premium glitch effects and filters the user has applied, where
 * the user can buy the pro product or remove the premium content. On view creation it puts a price
 * string into the tip, details and yearly-price texts. It then starts a LoadEffectTask, which
 * decodes a downsampled copy of the current image item and renders preview bitmaps for the pro
 * filter and pro glitch named in the item's filter params. If setEffects supplied data before
 * onResume, a horizontal list replaces the two preview slots and Remove calls
 * EditActivity.removeProEffects. Otherwise Remove strips the pro ids from the shared FilterParams.
 * Purchase and removal both clear the AppState.hasProFilter and hasProGlitch flags.
 */
package com.jalralin.collagemaker.fragment.commonfragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.c;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.appdata.AppState;
import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.filter.FilterFactory;
import com.jalralin.collagemaker.filter.ImageFilterApplyer;
import com.jalralin.collagemaker.fragment.imagefragment.BaseImageFilterFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageFilterFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageGlitchFragment;
import com.jalralin.collagemaker.photoproc.graphicsitems.AsyncLoadTask;
import com.jalralin.collagemaker.photoproc.graphicsitems.GridImageItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ImageItem2;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.widget.EditLayoutView;
import com.torsavia.glitchvideo.EditActivity;
import com.torsavia.videocore.player.effect.GlitchTimeInfo;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.BitmapUtils;
import unnamed.FilterItem;
import unnamed.FilterParams;
import unnamed.GlitchEffectAdapter;
import unnamed.Logger2;
import unnamed.SubscribePresenter;
import unnamed.SubscribeView;
import unnamed.ViewHelper;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class UnlockEffectsFragment extends BaseMvpFragment<SubscribeView, SubscribePresenter>
        implements SubscribeView, View.OnClickListener {
    TextView mTvTip;
    View mProDetails;
    View mLayoutEffect;
    View mLayoutFilter;
    RecyclerView proSaveRecyclerView;

    AppCompatImageView mIvEffect;
    AppCompatImageView mIvFilter;

    TextView mTvEffect;
    TextView mTvFilter;

    TextView mTvPriceYearly;

    /**
     * Kept as a field so updateProPrice can append the link again after setText has replaced the
     * tip text.
     */
    private SpannableString clickableTipText;
    private View containerView;
    private TextView proDescText;
    /**
     * These four fields are filled only by setEffects. A non-null effectData or glitchTimeInfos
     * switches onResume to list mode and turns Remove into the EditActivity undo path.
     */
    private FilterItem effectData;
    private Bitmap effectBitmap;
    private Bitmap filterBitmap;
    private ArrayList<GlitchTimeInfo> glitchTimeInfos;
    /**
     * Taken from the activity's view tree, not the fragment's layout, in onViewCreated. Remove
     * uses it to re-render after the filter params change.
     */
    private EditLayoutView editLayoutView;

    /**
     * doInBackground writes the four result fields, and onPostExecute reads them to fill the
     * effect and filter preview slots.
     */
    public class LoadEffectTask extends AsyncLoadTask {
        /**
         * Captured when the task is constructed. If it is null, doInBackground returns false and
         * onPostExecute changes nothing.
         */
        private ImageItem2 graphicsItem = ItemUtils.getImageItem();
        private FilterItem effectResult;
        private FilterItem filterData;
        private Bitmap effectResultBitmap;
        private Bitmap filterResult;

        LoadEffectTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            boolean result = false;
            if (graphicsItem != null) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The same dimension is used for both width and height. BitmapUtils picks
                    // inSampleSize from that bound and the item's original size, so the preview is
                    // decoded at reduced resolution.
                    int maxSize = AppUtils.getDimenPixelSize(R.dimen.fh);
                    options.inSampleSize = BitmapUtils.calculateInSampleSize(maxSize, maxSize,
                            graphicsItem.getOrgImageWidth(), graphicsItem.getOrgImageHeight());
                    options.inJustDecodeBounds = false;
                    Bitmap effectBitmap = BitmapUtils.decodeBitmap(mContext, graphicsItem.getImageUri(), options, 2);
                    if (effectBitmap != null) {
                        // The crop is applied before any filter, so both previews show the cropped
                        // image.
                        Bitmap filterBitmap = graphicsItem.getCropFilter().applyCrop(effectBitmap);
                        if (filterBitmap != null) {
                            FilterParams gpuFilterParams = graphicsItem.getGpuFilter().getFilterParams();
                            // A filter is looked up only when the global pro-filter flag is set
                            // and the id is non-zero. Remove writes 0 to mean "no filter".
                            if (AppState.hasProFilter && gpuFilterParams.getFilterId() != 0) {
                                filterData = FilterFactory.findItem(FilterFactory.getFilterItems(mContext), gpuFilterParams.getFilterId());
                            }
                            if (AppState.hasProGlitch && gpuFilterParams.getEffectId() != 0) {
                                effectResult = FilterFactory.findItem(FilterFactory.getGlitchItems(mContext), gpuFilterParams.getEffectId());
                            }

                            // Each filter is applied on its own copy from the same cropped bitmap,
                            // so each preview shows one effect and not the two combined.
                            if (effectResult != null) {
                                ImageFilterApplyer applyer = new ImageFilterApplyer(mContext);
                                applyer.setBitmap(filterBitmap);
                                applyer.setFilter(effectResult.getParams());
                                effectResultBitmap = applyer.getFilteredBitmap();
                            }
                            if (filterData != null) {
                                ImageFilterApplyer applyer = new ImageFilterApplyer(mContext);
                                applyer.setBitmap(filterBitmap);
                                applyer.setFilter(filterData.getParams());
                                filterResult = applyer.getFilteredBitmap();
                            }

                            // This is set to true as soon as the crop succeeds, even if neither
                            // item was found. In that case onPostExecute hides both slots.
                            result = true;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            Boolean isOK = (Boolean) result;
            // A null or false result leaves both slots untouched.
            if (isOK != null && isOK) {
                // Without a glitch effect, the filter is shown in the effect slot
                if (effectResult == null) {
                    // Example: with only a pro filter found, the filter moves into the effect slot
                    // with its name and colour. filterData becomes null, so the filter slot is
                    // hidden.
                    effectResult = filterData;
                    effectResultBitmap = filterResult;
                    filterData = null;
                }

                if (effectResult != null) {
                    ViewHelper.setVisibleOrGone(mLayoutEffect, true);
                    mIvEffect.setImageBitmap(effectResultBitmap);
                    mTvEffect.setText(effectResult.getName());
                    mTvEffect.setBackgroundColor(effectResult.getColor());
                } else {
                    ViewHelper.setVisibleOrGone(mLayoutEffect, false);
                }

                if (filterData != null) {
                    ViewHelper.setVisibleOrGone(mLayoutFilter, true);
                    mIvFilter.setImageBitmap(filterResult);
                    mTvFilter.setText(filterData.getName());
                    mTvFilter.setBackgroundColor(filterData.getColor());
                } else {
                    ViewHelper.setVisibleOrGone(mLayoutFilter, false);
                }
            }
        }
    }

    @Override
    protected String getFragmentTag() {
        // The same tag appears in the log call in onMembershipRefreshed.
        return "SubscribeFragment";
    }

    @Override
    protected SubscribePresenter createPresenter() {
        return new SubscribePresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ci;
    }

    @Override
    public void onMembershipRefreshed() {
        Logger2.log("SubscribeFragment", "Successful member purchase, refresh target ui");
    }

    @Override
    public void updateMonthlyPrice(String reason) {

    }

    /**
     * Called with a new price. The isAdded guard matters because getString throws when the
     * fragment is not attached to a context.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void updateProPrice(String productType) {
        if (isAdded()) {
            // setText drops the previously appended link, which is why clickableTipText is
            // appended again on the next line.
            mTvTip.setText(getString(R.string.ng, productType));
            mTvTip.append(clickableTipText);

            // Builds the first formatted string, a blank line, then the second string with a "- "
            // bullet prefix.
            proDescText.setText(getString(R.string.rs, productType) + "\n" + "\n- " + getString(R.string.rt));
            mTvPriceYearly.setText(getString(R.string.nm, productType));
        }
    }


    @Override
    public void updateYearlyPrice(String message) {
    }

    @Override
    public void showLoading(boolean cancel) {

    }


    /**
     * Hides the activity-level container and clears both pro flags, so the edit screen no longer
     * counts the content as premium. An EditActivity host also refreshes its pro icon and
     * watermark state.
     */
    @Override
    public void onPurchaseSuccess(boolean success) {
        ViewHelper.logUserEvent(mContext, "高级素材解锁页购买成功");
        ViewHelper.logSelectContent(mContext, "Entry_Pro_Success", "保存时解锁弹窗");
        c.d(mActivity, UnlockEffectsFragment.class);
        ViewHelper.setVisibleOrGone(containerView, false);
        AppState.hasProFilter = false;
        AppState.hasProGlitch = false;
        if (mActivity instanceof EditActivity) {
            ((EditActivity) mActivity).updateProIcon();
            ((EditActivity) mActivity).setHasWaterMark(true);
        }

        // The preference is cleared before the celebration fragment is shown, so it appears at
        // most once.
        if (Preferences.isShowProCelebrate(mContext)) {
            Preferences.setShowProCelebrate(mContext, false);
            c.a(mActivity, ProCelebrateFrament.class, null,
                    R.id.kq, true, true);
        }
    }


    @Override
    public void onRestoreResult(boolean success) {
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewHelper.logSelectContent(getContext(), "Entry_Pro_Unlock", "Show");
        ViewHelper.logUserEvent(mContext, "高级素材解锁页展示");

        // Both views belong to the activity, not this fragment. Purchase and Remove hide
        // containerView.
        containerView = mActivity.findViewById(R.id.mt);
        editLayoutView = mActivity.findViewById(R.id.j6);

        // The string obtained for the product id, with "$3.99" passed alongside, is formatted into
        // the tip, the details text and the yearly price.
        String productType = c.a(mContext, "vhs.vaporwave.glitcheffects.glitchphotoeditor.glitchcampro", "$3.99");
        mTvTip.setText(getString(R.string.ng, productType));
        clickableTipText = new SpannableString(getString(R.string.nt));
        // The span covers the whole appended string. Tapping it shows the details panel with a
        // slide-up animation.
        clickableTipText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Makes the press highlight that LinkMovementMethod draws on the link transparent.
                mTvTip.setHighlightColor(Color.TRANSPARENT);
                ViewHelper.setVisibleOrGone(mProDetails, true);
                ViewHelper.startAnimationSafely(mProDetails,
                        AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link as white underlined text instead of the theme's link colour.
                ds.setColor(Color.parseColor("#FFFFFF"));
                ds.setUnderlineText(true);
            }
        }, 0, clickableTipText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvTip.append(clickableTipText);
        // Without a movement method the ClickableSpan would never receive taps.
        mTvTip.setMovementMethod(LinkMovementMethod.getInstance());

        proDescText = mProDetails.findViewById(R.id.y8);
        proDescText.setText(getString(R.string.rs, productType) + "\n" + "\n- " + getString(R.string.rt));

        mTvPriceYearly.setText(getString(R.string.nm, productType));

        // Started last so that every bound view and text exists before the task's results fill the
        // preview slots.
        new LoadEffectTask().execute(new Void[0]);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Hides the details panel with a slide-down animation.
            case R.id.io:
                ViewHelper.setVisibleOrGone(mProDetails, false);
                ViewHelper.startAnimationSafely(mProDetails,
                        AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out));
                break;
            case R.id.y7:
                ViewHelper.logSelectContent(mContext, "Entry_Pro_Cilck", "保存时解锁弹窗");
                ViewHelper.logUserEvent(mContext, "高级素材解锁页点击购买");
                // Starts the purchase for the pro product id. A successful result comes back
                // through onPurchaseSuccess.
                mPresenter.purchase(mActivity, "vhs.vaporwave.glitcheffects.glitchphotoeditor.glitchcampro");
                break;
            case R.id.yu:
                // List mode, set by setEffects. This branch expects the host activity to be an
                // EditActivity.
                if (effectData != null || glitchTimeInfos != null) {
                    ((EditActivity) mActivity).removeProEffects();
                    c.d((AppCompatActivity) getActivity(), UnlockEffectsFragment.class);
                } else {
                    ViewHelper.logUserEvent(mContext, "高级素材解锁页点击Remove");
                    // If there is no main image item, nothing is cleared and the fragment stays
                    // open.
                    GridImageItem mainImageItem = ItemUtils.getImageItem();
                    if (mainImageItem != null) {
                        ViewHelper.setVisibleOrGone(containerView, false);

                        // Changes the params returned by the item's GPU filter. The same object is
                        // then passed to both editing fragments below.
                        FilterParams filterParams = mainImageItem.getGpuFilter().getFilterParams();

                        // Only the premium kind is cleared, so a free filter or glitch the user
                        // chose stays applied.
                        if (AppState.hasProGlitch) {
                            filterParams.setEffectId(0);
                            filterParams.setStrengthAdjustable(false);
                            filterParams.setEffectName("No Glitch");
                            filterParams.setEffectPath(null);
                        }

                        if (AppState.hasProFilter) {
                            filterParams.setFilterId(0);
                            filterParams.setFilterName(null);
                            filterParams.setLookupPath(null);
                            filterParams.setFilterSource(null);
                        }

                        // Re-renders the edit view so the image reflects the cleared params.
                        editLayoutView.renderFilter(16);

                        // Both fragments are looked up by class and null-checked. resetFilter runs
                        // only for the kind that was premium, but each fragment receives the
                        // updated params.
                        BaseImageFilterFragment glitchFragment = (ImageGlitchFragment) c.a(mActivity, ImageGlitchFragment.class);
                        if (glitchFragment != null) {
                            if (AppState.hasProGlitch) {
                                glitchFragment.resetFilter();
                            }
                            glitchFragment.setFilterParams(filterParams);
                        }

                        BaseImageFilterFragment mImageFilterFragment = (ImageFilterFragment) c.a(mActivity, ImageFilterFragment.class);
                        if (mImageFilterFragment != null) {
                            if (AppState.hasProFilter) {
                                mImageFilterFragment.resetFilter();
                            }
                            mImageFilterFragment.setFilterParams(filterParams);
                        }

                        // The flags are cleared last because every step above reads them.
                        AppState.hasProFilter = false;
                        AppState.hasProGlitch = false;
                        c.d((AppCompatActivity) getActivity(), UnlockEffectsFragment.class);
                    }
                }
                break;
            case R.id.ep:
                ViewHelper.logUserEvent(mContext, "高级素材解锁页点击关闭");
                // Close dismisses the fragment without clearing any effect or flag.
                c.d(mActivity, UnlockEffectsFragment.class);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. A new adapter is built each time from the fields that setEffects
        // stored.
        if (effectData != null || glitchTimeInfos != null) {
            mLayoutEffect.setVisibility(View.GONE);
            mLayoutFilter.setVisibility(View.GONE);

            proSaveRecyclerView.setVisibility(View.VISIBLE);

            // A horizontal layout manager shows the effects as a single scrolling row.
            proSaveRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));

            GlitchEffectAdapter glitchEffectAdapter = new GlitchEffectAdapter(getActivity());
            proSaveRecyclerView.setAdapter(glitchEffectAdapter);
            glitchEffectAdapter.setData(effectData, effectBitmap, filterBitmap, glitchTimeInfos);
            glitchEffectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Always returns true, so the back press is always consumed. The first press closes an open
     * details panel, and the next press dismisses the fragment.
     */
    public boolean handleBackPress() {
        if (ViewHelper.isViewShown(mProDetails)) {
            ViewHelper.setVisibleOrGone(mProDetails, false);
            ViewHelper.startAnimationSafely(mProDetails,
                    AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out));
        } else {
            c.d((AppCompatActivity) getActivity(), UnlockEffectsFragment.class);
        }

        return true;
    }

    /**
     * Must be called before onResume to switch to list mode. Any non-null effectData or glitchTimeInfos
     * also turns Remove into an undo. The bitmaps are stored as given.
     */
    public void setEffects(FilterItem effectData, Bitmap effectBitmap, Bitmap filterBitmap, ArrayList<GlitchTimeInfo> glitchTimeInfos) {
        this.effectData = effectData;
        this.effectBitmap = effectBitmap;
        this.filterBitmap = filterBitmap;
        this.glitchTimeInfos = glitchTimeInfos;
    }
}
