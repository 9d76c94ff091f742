/*
 * Base class for image-editing fragments that share the host activity's edit views and pass their
 * work to a presenter. onCreateView reads the current grid image item from ItemHolder and looks up
 * the shared views in the activity. onViewCreated then works out a maximum display rect through
 * the subclass's computeMaxDisplaySize, fits a rect of the item's ratio inside it, and may ask the
 * presenter to crop to that rect. The Callback methods let the presenter toggle the item view,
 * drive the edit layout, and resize the content and GPU views. Most of these methods behave
 * differently depending on whether the host is EditActivity, ImageEditActivity or another
 * activity.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.c;

import com.jalralin.collagemaker.activity.ImageEditActivity;
import com.jalralin.collagemaker.appdata.AppState;
import com.jalralin.collagemaker.fragment.commonfragment.BaseMvpFragment;
import com.jalralin.collagemaker.fragment.commonfragment.SubscribeProFragment;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemHolder;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemView;
import com.jalralin.collagemaker.photoproc.graphicsitems.GridImageItem;
import com.jalralin.collagemaker.widget.EditLayoutView;
import com.jalralin.collagemaker.widget.EditToolsMenuLayout;
import com.torsavia.glitchvideo.EditActivity;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import unnamed.AppUtils;
import unnamed.BaseImagePresenter;
import unnamed.BaseMusicInfo;
import unnamed.Callback;
import unnamed.CloudStoreManager;
import unnamed.DensityUtils;
import unnamed.Logger2;
import unnamed.TextPair;
import unnamed.TransformState;
import unnamed.ViewHelper;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public abstract class ImageBaseFragment<V extends Callback, P extends BaseImagePresenter<V>> extends BaseMvpFragment<V, P>
        implements Callback<P> {
    /**
     * Set by updateDisplaySizes from the subclass's computeMaxDisplaySize; it stays null until
     * onViewCreated has run.
     */
    protected Rect maxDisplaySize;
    /**
     * The largest rect inside maxDisplaySize with the item's ratio, minus a margin; it is null
     * whenever maxDisplaySize is null.
     */
    protected Rect scaledDisplaySize;

    /**
     * Filled from ItemHolder in onCreateView, or later from ItemUtils by isInEditContext if it is
     * still null.
     */
    protected GridImageItem gridImageItem;

    /**
     * These views belong to the activity layout and are looked up in onCreateView, so they are
     * null before that call or when the layout lacks the id.
     */
    protected EditLayoutView editLayoutView;
    protected GPUImageView gpuImageView;
    protected EditToolsMenuLayout editToolsMenuLayout;

    protected View bottomContainer;
    protected View secondaryContainer;

    /**
     * Must run after maxDisplaySize can be computed; the scaled rect depends on it, and the
     * presenter crop depends on the scaled rect.
     */
    private void updateDisplaySizes() {
        Rect rect = ViewHelper.getDisplayRect(mContext, true);
        maxDisplaySize = computeMaxDisplaySize(rect.width(), rect.height());
        float scale = getGridItemScale();
        scaledDisplaySize = computeScaledRect(scale);

        if (shouldUpdateDisplaySize()) {
            mPresenter.cropTo(scaledDisplaySize, scale);
        }
    }

    /**
     * Prefers a non-zero size ratio from ItemUtils, then the ratio of the current image item, and
     * otherwise falls back to 1.0.
     */
    protected float getGridItemScale() {
        float ratio = ItemUtils.getSizeRatio();
        if (ratio != 0) {
            return ratio;
        }
        GridImageItem item = ItemUtils.getImageItem();
        // instanceof is false for null, so a missing image item falls through to the 1.0 default.
        if (item instanceof GridImageItem) {
            return ItemUtils.getImageRatio((GridImageItem) item);
        }
        return 1.0f;
    }

    protected abstract Rect computeMaxDisplaySize(int width, int height);

    /**
     * Same fallback order as getGridItemScale: a non-zero size ratio, then the image item's ratio,
     * then 1.0. onDestroyView uses this one.
     */
    protected float getGridItemScaleOrDefault() {
        float ratio = ItemUtils.getSizeRatio();
        if (ratio != 0) {
            return ratio;
        }
        GridImageItem item = ItemUtils.getImageItem();
        if (item instanceof GridImageItem) {
            return ItemUtils.getImageRatio((GridImageItem) item);
        }
        return 1.0f;
    }

    /**
     * True when there are no arguments or the flag is absent; only an explicit false in the
     * arguments skips the presenter crop.
     */
    protected boolean shouldUpdateDisplaySize() {
        boolean result = getArguments() == null ||
                getArguments().getBoolean("EXTRA_KEY_ENABLED_CHANGED_DISPLAY_SIZE", true);
        Logger2.log("BaseAttachFragment", "Arguments=" + getArguments() + ", enabled=" + result);
        return result;
    }

    /**
     * The margin comes from dimension R.dimen.g_ in pixels. For example, a scale of 1.0 asks for
     * the largest square that fits maxDisplaySize with that margin.
     */
    protected Rect computeScaledRect(float scale) {
        if (maxDisplaySize == null) {
            Logger2.log(getFragmentTag(), "mMaxDisplaySize == null");
            return null;
        }
        int margin = DensityUtils.dimenToPx(mContext, R.dimen.g_);
        return ViewHelper.fitRectToRatio(maxDisplaySize, scale, margin);
    }

    /**
     * An EditActivity host always counts. An ImageEditActivity host counts only if it has a grid
     * image item, which is fetched here on first need.
     */
    protected boolean isInEditContext() {
        if (mActivity instanceof EditActivity) {
            return true;
        }
        if (gridImageItem == null) {
            gridImageItem = ItemUtils.getImageItem();
        }
        return mActivity instanceof ImageEditActivity
                && gridImageItem != null;
    }

    protected boolean isImageEditActivity() {
        return mActivity instanceof ImageEditActivity;
    }

    /**
     * Only an ImageEditActivity host reacts; it passes 0 to showProgress on the edit layout.
     */
    @Override
    public void hideEditLayout() {
        if (!isImageEditActivity()) {
            return;
        }
        if (editLayoutView != null) {
            editLayoutView.showProgress(0);
        }
    }

    public boolean isLayoutShowing() {
        return editLayoutView != null && editLayoutView.isProgressShowing();
    }

    @Override
    public void showItemView() {
        ViewHelper.setVisibleOrGone(getItemView(), true);
    }

    @Override
    public void hideItemView() {
        ViewHelper.setVisibleOrGone(getItemView(), false);
    }

    @Override
    public void onHide() {

    }

    /**
     * These setters do nothing when mItemView is null, so they may be called before the item view
     * exists.
     */
    @Override
    public void setItemViewMenuVisible(boolean isVisible) {
        if (mItemView != null) {
            mItemView.setMenuVisible(isVisible);
        }
    }

    @Override
    public void setItemViewSoftwareLayer(boolean forced) {
        if (mItemView != null) {
            mItemView.setSoftwareLayerForced(forced);
        }
    }

    /**
     * The work is posted through runOnUiThread, so callers may be on any thread; the activity type
     * and the null checks run on the UI thread.
     */
    @Override
    public void setEditLayoutHeight(int height) {
        mActivity.runOnUiThread(() -> {
            if (!isImageEditActivity()) {
                return;
            }
            if (editLayoutView != null) {
                editLayoutView.showProgress(height);
            }
        });
    }

    @Override
    public void setEditLayoutProgress(int height) {
        if (editLayoutView != null) {
            editLayoutView.renderFilter(height);
        }
    }

    /**
     * Only an ImageEditActivity host does anything here, by asking it to crop its current item.
     */
    public void exitImageEdit() {
        if (mActivity instanceof ImageEditActivity) {
            ((ImageEditActivity) mActivity).cropCurrentItem();
        }
    }

    @Override
    public void showEditLayoutTools() {
        if (editLayoutView != null) {
            editLayoutView.renderFilter(15);
        }
        if (mActivity instanceof EditActivity) {
            ((EditActivity) mActivity).setEditLayoutProgress(0);
        }
    }

    /**
     * getItemView returns null outside the edit hosts, so these calls then do nothing.
     */
    public void disableItemView() {
        ItemView itemView = getItemView();
        if (itemView != null) {
            itemView.setNoDrag(false);
        }
    }

    public void enableItemView() {
        ItemView itemView = getItemView();
        if (itemView != null) {
            itemView.setNoDrag(true);
        }
    }

    /**
     * Hides layout R.id.jb and makes the bottom and secondary containers visible again, which is
     * the reverse of what bindFilterItem sets.
     */
    protected void hideBottomPanels() {
        mActivity.findViewById(R.id.jb).setVisibility(View.GONE);
        ViewHelper.setVisibleOrGone(bottomContainer, true);
        ViewHelper.setVisibleOrGone(secondaryContainer, true);
    }

    /**
     * Subclasses return true to refit the image to the display in onDestroyView.
     */
    protected boolean needsScaleUpdate() {
        return false;
    }

    /**
     * Returns early for an EditActivity host, a finishing activity, or a non-zero c.a result.
     * Otherwise it clears the highlighted tool button, and, if the subclass asks and an image item
     * exists, refits the image.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mActivity instanceof EditActivity
                || mActivity.isFinishing()
                || c.a(mActivity) != 0) {
            return;
        }
        editToolsMenuLayout.highlightButton((LinearLayout) null);

        if (needsScaleUpdate() && ItemUtils.getImageItem() != null) {
            float scale = getGridItemScaleOrDefault();
            mPresenter.fitToDisplay(scale);
        }
    }

    /**
     * Updates TransformState from the GPU view on every resume, but only inside ImageEditActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isImageEditActivity()) {
            TransformState.updateViewSize(gpuImageView);
        }
    }

    @Override
    public GPUImageView getGpuImageView() {
        return gpuImageView;
    }

    @Override
    public void setDragEnabled(boolean isEnabled) {

    }

    /**
     * A non-null class goes to c.d. A null class pops every back stack entry, because a null name
     * with POP_BACK_STACK_INCLUSIVE clears the whole stack. Exceptions from the pop are printed
     * and not rethrown.
     */
    @Override
    public void openFragment(Class clazz) {
        if (clazz != null) {
            c.d(mActivity, clazz);
        } else {
            try {
                mActivity.getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sizes the container to width x height and then adjusts the GPU view. With a positive size
     * ratio the GPU view takes the same width and height. Otherwise its height becomes screen
     * width minus R.dimen.g9 and its width is left as is; a 1080 px screen with a 120 px dimension
     * gives a height of 960.
     */
    @Override
    public void resizeContent(int width, int height) {
        View view = getContainerView();
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
        ViewGroup.LayoutParams lp2 = gpuImageView.getLayoutParams();
        boolean changed = false;
        int imageHeight = DensityUtils.getScreenWidth(mContext) - AppUtils.getDimenPixelSize(R.dimen.g9);
        if (ItemUtils.getSizeRatio() > 0) {
            imageHeight = height;
            if (lp2.width != width) {
                lp2.width = width;
                changed = true;
            }
        }
        if (lp2.height != imageHeight) {
            lp2.height = imageHeight;
            changed = true;
        }
        // Layout params are only set again when a value differs, which avoids a needless relayout
        // request.
        if (changed) {
            gpuImageView.setLayoutParams(lp2);
        }
    }

    /**
     * Looks up the item view in this order: the EditActivity field, then view R.id.ma in an edit
     * context, then null.
     */
    protected ItemView getItemView() {
        if (mActivity instanceof EditActivity) {
            return ((EditActivity) mActivity).itemView;
        } else if (isInEditContext()) {
            return mActivity.findViewById(R.id.ma);
        }
        return null;
    }

    /**
     * Outside an edit context there is no container, which makes resizeContent return without
     * changes.
     */
    protected View getContainerView() {
        if (isInEditContext()) {
            return mActivity.findViewById(R.id.qf);
        } else {
            return null;
        }
    }

    /**
     * When an ImageEditActivity host has no grid item, openFragment is called with this fragment's
     * own class before the views are looked up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.log(getFragmentTag(), "isGridContainerItemValid=" + ItemUtils.hasImageItem());
        ItemHolder itemHolder = ItemHolder.getInstance();
        gridImageItem = (GridImageItem) itemHolder.imageItem;
        Logger2.log(getFragmentTag(), "mGridImageItem=" + gridImageItem);
        if (gridImageItem == null && isImageEditActivity()) {
            openFragment(getClass());
        }
        mActivity.findViewById(R.id.p0);
        editLayoutView = mActivity.findViewById(R.id.j6);
        gpuImageView = mActivity.findViewById(R.id.l_);
        editToolsMenuLayout = mActivity.findViewById(R.id.ja);
        FrameLayout mMainLayout = mActivity.findViewById(R.id.e6);
        bottomContainer = mActivity.findViewById(R.id.g6);
        secondaryContainer = mActivity.findViewById(R.id.ep);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * updateDisplaySizes runs after super so that mContext, the arguments and the presenter are
     * available.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateDisplaySizes();
        // The text fragment is not remembered as the current fragment
        if (!(this instanceof TextFragment)) {
            AppState.currentFragmentClass = getClass();
        }
    }

    /**
     * Back presses are forwarded only to an ImageEditActivity host and are otherwise ignored.
     */
    @Override
    public void onBack() {
        if (!isImageEditActivity()) {
            return;
        }
        ((ImageEditActivity) mActivity).onBack();
    }

    /**
     * A null musicInfo leaves the layout untouched. Otherwise the bottom and secondary containers
     * are hidden while the filter item layout is shown; hideBottomPanels reverses both.
     */
    protected void bindFilterItem(BaseMusicInfo musicInfo, String info) {
        if (musicInfo == null) {
            return;
        }

        ViewHelper.setVisibleOrGone(bottomContainer, false);
        ViewHelper.setVisibleOrGone(secondaryContainer, false);

        View mItemFilterLayout = mActivity.findViewById(R.id.jb);
        mItemFilterLayout.setVisibility(View.VISIBLE);

        TextView mItemFilterTitleTV = mItemFilterLayout.findViewById(R.id.title);
        TextView mItemFilterSubTV = mItemFilterLayout.findViewById(R.id.ih);
        TextView mItemFilterProRemoveTV = mItemFilterLayout.findViewById(R.id.qh);
        AppCompatImageView mItemFilterProIV = mItemFilterLayout.findViewById(R.id.gm);

        mItemFilterTitleTV.setGravity(DensityUtils.isRtl(mContext) ? Gravity.RIGHT : Gravity.LEFT);

        // With a null pair the title, the pro icon and the remove text are left as they were; only
        // the subtitle and the listeners are still set.
        TextPair textPair = c.a(musicInfo);
        if (textPair != null) {
            mItemFilterTitleTV.setText(textPair.first);

            if (c.e(mContext, musicInfo.name)) {
                // In the activeType 2 case, the remove text shows a title built from the sku and
                // the pair's second value, with its drawables cleared. In the activeType 1 case,
                // only the pro icon is shown. Any other type changes neither view.
                if (musicInfo.activeType == 2) {
                    ViewHelper.setVisibleOrGone(mItemFilterProIV, false);
                    ViewHelper.setVisibleOrGone(mItemFilterProRemoveTV, true);

                    mItemFilterProRemoveTV.setText(
                            CloudStoreManager.getInstance().buildTitle(musicInfo.sku, textPair.second, false)
                    );

                    mItemFilterProRemoveTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mItemFilterProRemoveTV.setCompoundDrawablePadding(0);
                } else if (musicInfo.activeType == 1) {
                    String packageName = musicInfo.name;
                    ViewHelper.setVisibleOrGone(mItemFilterProIV, true);
                    ViewHelper.setVisibleOrGone(mItemFilterProRemoveTV, false);
                }
            } else {
                ViewHelper.setVisibleOrGone(mItemFilterProIV, false);
                ViewHelper.setVisibleOrGone(mItemFilterProRemoveTV, true);

                // A null progress shows string R.string.gq, -1 shows R.string.pu, and any other
                // value shows as a percent; 45 becomes "45%".
                Integer progress = CloudStoreManager.getInstance().getDownloadProgress(musicInfo.name);
                if (progress == null) {
                    mItemFilterProRemoveTV.setText(R.string.gq);
                } else if (progress == -1) {
                    mItemFilterProRemoveTV.setText(R.string.pu);
                } else {
                    mItemFilterProRemoveTV.setText(progress + "%");
                }

                mItemFilterProRemoveTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mItemFilterProRemoveTV.setCompoundDrawablePadding(0);
            }
        }

        mItemFilterSubTV.setText(info);

        // Calls the onProClicked hook first, then passes SubscribeProFragment, a bundle tagged
        // with PRO_FROM, and container R.id.kq to c.a.
        mItemFilterLayout.findViewById(R.id.fq).setOnClickListener(view -> {
            onProClicked();
            Bundle bundle = new Bundle();
            bundle.putString("PRO_FROM", "Filter编辑页顶部Pro");
            c.a(mActivity, SubscribeProFragment.class, bundle, R.id.kq, true, true);
        });

        // Shared by views ev and gm. It calls the onEditOpened hook, then, depending on c.e, buys
        // the sku for activeType 2, passes the item to c.a for activeType 1, or starts a download.
        View.OnClickListener listener = v -> {
            onEditOpened();

            if (c.e(mContext, musicInfo.name)) {
                if (musicInfo.activeType == 2) {
                    CloudStoreManager.getInstance().purchase(mActivity, musicInfo.sku);
                } else if (musicInfo.activeType == 1) {
                    c.a(mActivity, musicInfo, getFragmentTag());
                }
            } else {
                CloudStoreManager.getInstance().downloadItem(musicInfo);
            }
        };
        mItemFilterLayout.findViewById(R.id.ev).setOnClickListener(listener);
        mItemFilterLayout.findViewById(R.id.gm).setOnClickListener(listener);

        // The panel slides in on every call, even when it is already visible.
        Animation downTopAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_down_in_300);
        mItemFilterLayout.startAnimation(downTopAnimation);
    }

    /**
     * Empty hooks for subclasses; they run before the default click handling in bindFilterItem.
     */
    protected void onEditOpened() {

    }

    protected void onProClicked() {

    }
}
