/*
 * Lets the user pick a LUT filter (type 0) or a glitch effect (type 1) from a horizontal list and
 * applies it to the current image item. Subclasses choose the type and must fill filterItems in
 * onCreate, before onViewCreated builds the list. The presenter loads thumbnails, and
 * onFilterLoaded attaches the adapter and restores the selection from the current params. Clicks,
 * name lookups and finished downloads all copy the chosen item's fields into the shared
 * filterParams and call refreshFilter. refreshFilter hands a clone to the item's GPU filter and
 * then syncs the seek bar, the compare button and the tip view.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.c;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.activity.ImageEditActivity;
import com.jalralin.collagemaker.appdata.AppState;
import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.filter.FilterFactory;
import com.jalralin.collagemaker.filter.FilterItemDecoration;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.widget.SeekBarWithTextView;

import java.util.List;

import unnamed.AppUtils;
import unnamed.BitmapCache2;
import unnamed.CloudStoreManager;
import unnamed.DensityUtils;
import unnamed.EffectIdHelper;
import unnamed.FileUtils;
import unnamed.FilterAdapter3;
import unnamed.FilterFragmentView;
import unnamed.FilterItem;
import unnamed.FilterParams;
import unnamed.FilterPresenter;
import unnamed.HandlerUtils;
import unnamed.ItemClickSupport;
import unnamed.Logger2;
import unnamed.StoreFragment;
import unnamed.ViewHelper;
import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

abstract public class BaseImageFilterFragment
        extends ImageBaseFragment<FilterFragmentView, FilterPresenter>
        implements FilterFragmentView
        , CloudStoreManager.DownloadListener
        , SharedPreferences.OnSharedPreferenceChangeListener {
    protected FrameLayout seekBarLayout;

    /**
     * True between a press on the compare button that turned the filter off and the release that
     * turns it back on, so neither step repeats.
     */
    private boolean touching;
    /**
     * An activity-level view, shown while this fragment's view exists and made clickable only
     * while the compare button is held.
     */
    private View touchArea;

    protected RecyclerView recyclerView;

    protected LinearLayoutManager linearLayoutManager;
    protected FilterAdapter3 filterListAdapter;
    private FilterItemDecoration filterDecoration;

    /**
     * Preference key watched by onSharedPreferenceChanged; it is set to null whenever an available
     * item is chosen, new params arrive or the selection is reset.
     */
    protected String prefKey;
    protected SeekBarWithTextView seekBar;
    /**
     * When true, the subclasses reset their selection as the view is destroyed or the edit is
     * cancelled; every path in this class sets it back to false.
     */
    protected boolean needsRefresh;

    private View changeTipView;
    //滤镜切换时显示相应的滤镜名
    protected TextView filterNameView;

    protected List<FilterItem> filterItems;
    private ImageView compareButton;

    /**
     * Left offset in pixels passed to scrollToPositionWithOffset so that the selected item is
     * drawn near the middle of the list; initViews computes it.
     */
    protected int scrollOffset;

    /**
     * Filter fields (filter id, lookup, intensity 0 to 1) and effect fields (effect id, strength 0
     * to 100) live together here, and each type copies only its own fields, so the other type's
     * choice is kept.
     */
    protected FilterParams filterParams = new FilterParams();

    private BitmapCache2 imageCache;

    /**
     * Read from the SHOW_RGB argument; it makes onFilterLoaded pick item 1 for a glitch list that
     * would otherwise open on item 0.
     */
    private boolean showRgb;

    /**
     * getFragmentTag runs during construction, before any subclass field is set, so overrides must
     * return a value that needs none of them.
     */
    private String logTag = getFragmentTag();

    abstract int getFilterType();

    /**
     * Hides the name that showFilterName put up, but skips this if the activity is gone or
     * finishing.
     */
    private Runnable hideNameRunnable = new Runnable() {
        @Override
        public void run() {
            if (filterNameView != null && mActivity != null && !mActivity.isFinishing()) {
                filterNameView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Store entries open the store; any other tapped item becomes the selection and its fields are
     * applied.
     */
    private ItemClickSupport.ItemClickListener itemClickListener = new ItemClickSupport.ItemClickListener() {
        @Override
        public void onItemClick(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int position, View v) {
            // A tap that reports NO_POSITION (-1), or a tap on the item already selected, is
            // ignored.
            if (position != -1 && position != filterListAdapter.getSelectedIndex()) {

                FilterItem filterItem = filterListAdapter.getItem(position);
                // An item of type Integer.MAX_VALUE is the store entry: it opens StoreFragment on
                // the back stack, so Back returns here, and it never becomes the selection.
                if (filterItem.getItemType() == Integer.MAX_VALUE) {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out);
                    ft.replace(R.id.kr, new StoreFragment(), StoreFragment.class.getName());
                    ft.addToBackStack((String) null);
                    ft.commit();
                    return;
                }
                hideBottomPanels();
                hideSeekBar();

                // These are the item's own params, so the intensity reset to 1.0 stays with the
                // item; the fields are copied into the fragment's filterParams further down.
                FilterParams filterParams = filterItem.getParams();
                filterParams.setIntensity(1.0f);
                selectFromParams(filterItem.getParams());
                filterListAdapter.setSelectedIndex(position);
                filterListAdapter.notifyDataSetChanged();

                // A package item whose LUT file is not on disk is only downloaded here.
                // onDownloadSuccess applies it later, but only if it is still the selected item.
                if (filterItem.getPackage() != null && !FileUtils.isFileExists(filterParams.getLookupPath())) {
                    Logger2.d(logTag, "onClickAdapter begin download");
                    CloudStoreManager.getInstance().downloadFilter(filterItem.getPackage(), filterItem.getIndex());
                    return;
                }
                // For an adjustable effect, the item's strength is applied again, or for a random
                // item it is replaced by a value from EffectIdHelper.
                if (filterParams.isStrengthAdjustable()) {
                    filterParams.setEffectStrength(filterItem.isRandomStrength() ? EffectIdHelper.getEffectId(10, 101) : filterItem.getParams().getEffectStrength());
                }
                try {
                    // Type 0 copies only filter fields and type 1 only effect fields, so a chosen
                    // glitch survives a filter change and the reverse.
                    if (getFilterType() == 0) {
                        BaseImageFilterFragment.this.filterParams.setFilterId(filterParams.getFilterId());
                        BaseImageFilterFragment.this.filterParams.setFilterCategory(filterParams.getFilterCategory());
                        BaseImageFilterFragment.this.filterParams.setLookupPath(filterParams.getLookupPath());
                        BaseImageFilterFragment.this.filterParams.setLookupType(filterParams.getLookupType());
                        BaseImageFilterFragment.this.filterParams.setFilterSource(filterParams.getFilterSource());
                        BaseImageFilterFragment.this.filterParams.setIntensity(filterParams.getIntensity());
                    } else if (getFilterType() == 1) {
                        BaseImageFilterFragment.this.filterParams.setEffectId(filterParams.getEffectId());
                        BaseImageFilterFragment.this.filterParams.setEffectParams(filterParams.getEffectParams());
                        BaseImageFilterFragment.this.filterParams.setStrengthAdjustable(filterParams.isStrengthAdjustable());
                        BaseImageFilterFragment.this.filterParams.setEffectStrength(filterParams.getEffectStrength());
                        BaseImageFilterFragment.this.filterParams.setEffectName(filterParams.getEffectName());
                        BaseImageFilterFragment.this.filterParams.setEffectPath(filterParams.getEffectPath());
                        String key;
                        // The holder is null when onFilterLoaded simulates a click, hence the null
                        // check; a visible new mark is hidden and stored as seen under NewMark_
                        // followed by the effect name.
                        FilterAdapter3.FilterViewHolder holder = (FilterAdapter3.FilterViewHolder) viewHolder;
                        if (holder != null && filterItem.getEffectName() != null && ViewHelper.isViewShown(holder.markText)) {
                            ViewHelper.setVisibleOrGone(holder.markText, false);
                            key = "NewMark_" + filterItem.getEffectName();
                            Preferences.getPreferences(mContext).edit()
                                    .putBoolean(key, false)
                                    .apply();
                        }

                    }

                    showFilterName(filterItem.getName());
                    refreshFilter(16);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Must run after onViewCreated has found recyclerView and seekBar, and after onCreate has set
     * filterItems.
     */
    private void initViews() {
        if (getFilterType() == 0) {
            // For type 1 on a 1080-pixel screen where 32 dp is 96 px, the offset is 1080 / 2 - 96
            // = 444. Type 0 first takes the dy dimension and 36 dp off the width before halving.
            scrollOffset = (DensityUtils.getScreenWidth(mContext) - AppUtils.getDimenPixelSize(R.dimen.dy) -
                    DensityUtils.dpToPx(mContext, 36.0F)) / 2 - DensityUtils.dpToPx(mContext, 32.0F);
        } else {
            scrollOffset = DensityUtils.getScreenWidth(mContext) / 2 - DensityUtils.dpToPx(mContext, 32.0F);
        }

        // Orientation 0 makes the list horizontal.
        linearLayoutManager = new LinearLayoutManager(mContext, 0, false);
        recyclerView.setClipToPadding(false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The decoration is built on the same filterItems list; onDownloadSuccess replaces it
        // whenever that list is rebuilt.
        filterDecoration = new FilterItemDecoration(mContext, filterItems);
        if (this instanceof ImageFilterFragment) {
            filterDecoration.setShowDivider(false);
        }
        recyclerView.addItemDecoration(filterDecoration);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // With no item animator, notifyItemChanged redraws cells without a change animation.
        recyclerView.setItemAnimator((RecyclerView.ItemAnimator) null);

        ItemClickSupport.addTo(recyclerView)
                .setOnItemClickListener(itemClickListener);

        seekBar.setOnValueChangeListener(new SeekBarWithTextView.OnValueChangeListener() {
            @Override
            public void onStopTracking(SeekBarWithTextView seekBar) {

            }

            @Override
            public void onValueChanged(SeekBarWithTextView seekBar, int progress, boolean fromTrackingTouch) {
                // Progress 75 becomes intensity 0.75 for a filter or strength 75 for an effect,
                // and refreshFilter(64) then applies it; changes not flagged as coming from
                // tracking touch are dropped.
                if (fromTrackingTouch != true) return;
                if (getFilterType() == 0) {
                    filterParams.setIntensity(progress / 100f);
                } else if (getFilterType() == 1) {
                    filterParams.setEffectStrength(progress);
                }
                refreshFilter(64);
            }

            @Override
            public void onStartTracking(SeekBarWithTextView seekBar) {

            }
        });
    }

    @Override
    public void onDownloadProgress(String s, int p) {

    }

    /**
     * Stores the given object itself, whereas setFilterParams and onFilterLoaded keep clones.
     */
    @Override
    public void onFilterParamsChanged(final FilterParams params) {
        this.prefKey = null;
        this.filterParams = params;
        hideSeekBar();
    }

    /**
     * A hook that runs near the end of onFilterLoaded; it is empty here.
     */
    protected void updateDisplaySizes() {

    }


    /**
     * Type 2 keeps its seek bar visible.
     */
    protected void hideSeekBar() {
        if (getFilterType() != 2) {
            ViewHelper.setVisibleOrGone(seekBarLayout, false);
        }
    }

    /**
     * For effects the seek bar shows only when the effect is both enabled and adjustable;
     * otherwise the filter's adjustable flag decides. ImageAdjustFragment is left untouched.
     */
    private void updateUi() {
        if (this instanceof ImageAdjustFragment)
            return;
        if (getFilterType() == 1) {
            ViewHelper.setVisibleOrGone(seekBarLayout, filterParams.isEffectEnabled() && filterParams.isStrengthAdjustable());
        } else {
            ViewHelper.setVisibleOrGone(seekBarLayout, filterParams.isFilterAdjustable());
        }

        FilterItem filterItem = filterListAdapter.getSelectedItem();
        // The item's default progress is set first and is then replaced by updateProgress with the
        // value held in filterParams.
        seekBar.setRange(0, 100);
        if (null != filterItem) {
            seekBar.setProgress(filterItem.getDefaultProgress());
        }

        updateProgress();
    }

    /**
     * Index 0 hides the seek bar. Otherwise the value is read back from filterParams (intensity
     * 0.4 gives progress 40) and sent to the adapter with a progress payload for the selected
     * cell.
     */
    private void updateProgress() {
        if (this.filterListAdapter.getSelectedIndex() == 0) {
            hideSeekBar();
        } else if (seekBar != null) {
            if (getFilterType() == 0) {
                this.seekBar.setProgress((int) (filterParams.getIntensity() * 100));
            } else if (getFilterType() == 1) {
                this.seekBar.setProgress((int) filterParams.getEffectStrength());
            }
            filterListAdapter.setProgress(seekBar.getValue());
            filterListAdapter.notifyItemChanged(filterListAdapter.getSelectedIndex(), "progress");
        }
    }

    public FilterItem getSelectedItem() {
        if (this.filterListAdapter == null) {
            return null;
        }

        return this.filterListAdapter.getSelectedItem();
    }

    /**
     * The first item whose name matches becomes the selection, and a clone of its params replaces
     * filterParams while the current effect fields are carried over. If no name matches, nothing
     * changes.
     */
    public void selectFilterByName(String name) {
        if (filterListAdapter == null || filterListAdapter.getItems() == null)
            return;

        for (int i = 0; i < filterListAdapter.getItems().size(); i += 1) {
            FilterItem filterItem = filterListAdapter.getItem(i);
            if (filterItem == null) continue;
            if (TextUtils.equals(filterItem.getName(), name)) {
                filterListAdapter.setSelectedIndex(i);
                filterListAdapter.notifyDataSetChanged();
                linearLayoutManager.scrollToPositionWithOffset(i, scrollOffset);
                FilterParams filterParams = filterItem.getParams();
                filterParams.setIntensity(1f);
                try {
                    FilterParams oldParams = BaseImageFilterFragment.this.filterParams;
                    filterParams = BaseImageFilterFragment.this.filterParams = filterParams.clone();
                    filterParams.setEffectId(oldParams.getEffectId());
                    filterParams.setEffectParams(oldParams.getEffectParams());
                    filterParams.setEffectStrength(oldParams.getEffectStrength());
                    filterParams.setStrengthAdjustable(oldParams.isStrengthAdjustable());
                    filterParams.setEffectName(oldParams.getEffectName());
                    filterParams.setEffectPath(oldParams.getEffectPath());
                    showFilterName(filterItem.getName());
                    refreshFilter(16);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                return;
            }
        }
    }


    /**
     * Each call cancels the pending hide, so the name stays for a full second after the latest
     * switch.
     */
    protected void showFilterName(String filterName) {
        if (filterName == null) return;
        filterNameView.setText(filterName);
        filterNameView.setVisibility(View.VISIBLE);
        HandlerUtils.removeCallbacks(hideNameRunnable);
        HandlerUtils.postDelayed(hideNameRunnable, 1000L);

        Logger2.d("TesterLog-Filter", "选取滤镜类型：" + filterName);
    }


    /**
     * Returns to item 0 and hides the panels and the seek bar; it neither changes filterParams nor
     * refreshes the image.
     */
    public void resetFilter() {
        this.needsRefresh = false;
        prefKey = null;
        hideBottomPanels();
        filterListAdapter.setSelectedIndex(0);
        linearLayoutManager.scrollToPositionWithOffset(0, scrollOffset);
        hideSeekBar();
    }

    @Override
    public void showEditLayout() {
        ViewHelper.setVisibleOrGone(editLayoutView, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger2.d(logTag, "onDestroyView mGridImageItem = " + gridImageItem);
        ViewHelper.setVisibleOrGone(touchArea, false);
        // The touch area is hidden in every case, but the remaining teardown runs only while an
        // image item is set and the fragment is attached.
        if (gridImageItem == null || isDetached())
            return;

        this.needsRefresh = false;
        hideBottomPanels();
        ViewHelper.setVisibleOrGone(seekBarLayout, false);
        ViewHelper.setVisibleOrGone(compareButton, false);
        // The presenter and the adapter's cache are released together, and only when both exist.
        if (filterListAdapter != null && mPresenter != null) {
            mPresenter.destroy();
            filterListAdapter.clearCache();
            filterListAdapter.release();
        }
        CloudStoreManager.getInstance().removeDownloadListener(this);
        c.b(this);
    }

    /**
     * The compare button is shown only for params that are not the default; refreshFilter calls
     * this after every apply.
     */
    public void updateResetButton() {
        ViewHelper.setVisibleOrGone(compareButton, filterParams != null && !filterParams.isDefault());
    }

    /**
     * Flag 16 follows a new selection and 64 a seek-bar change, and the flag is passed on to
     * setEditLayoutProgress. Without a gridImageItem nothing happens.
     */
    protected void refreshFilter(int flag) {
        Logger2.i(logTag, "updateFilter");
        try {
            if (gridImageItem != null) {
                // Each type updates only its own flag in AppState, so the tip stays visible while
                // either flag is set, including a flag left by the other fragment.
                if (getFilterType() == 1) {
                    FilterItem selectedFilter = FilterFactory.findItem(filterItems, filterParams.getEffectId());
                    AppState.hasProGlitch = !FilterFactory.isItemAvailable(mContext, selectedFilter);
                } else if (getFilterType() == 0) {
                    FilterItem selectedFilter = FilterFactory.findItem(filterItems, filterParams.getFilterId());
                    AppState.hasProFilter = !FilterFactory.isItemAvailable(mContext, selectedFilter);
                }
                if (AppState.hasProGlitch || AppState.hasProFilter) {
                    ViewHelper.setVisibleOrGone(changeTipView, true);
                } else {
                    ViewHelper.setVisibleOrGone(changeTipView, false);
                }

                // The GPU filter receives a clone, so later edits to filterParams reach it only
                // through another refresh.
                gridImageItem.getGpuFilter().setFilterParams(filterParams.clone());

                updateUi();
                updateResetButton();
                setEditLayoutProgress(flag);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getType() {
        return this.getFilterType();
    }

    @Override
    public void clearFilterCache() {
        if (filterListAdapter != null) {
            filterListAdapter.clearCache();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the pending item's prefKey and SubscribePro matter; when either case passes its
        // check, the panels close, needsRefresh is cleared and the whole list is redrawn.
        if (TextUtils.equals(key, prefKey)) {
            Logger2.d(logTag, "onSharedPreferenceChanged key = " + key);
            if (!c.e(mContext, key)) {
                this.hideBottomPanels();
                this.needsRefresh = false;
                filterListAdapter.notifyDataSetChanged();
            }
        } else if (TextUtils.equals("SubscribePro", key)) {
            if (c.h(mContext)) {
                this.hideBottomPanels();
                this.needsRefresh = false;
                filterListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * View mode 16 is requested again on each resume while an image item exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (gridImageItem != null) {
            mPresenter.setViewMode(16);
        }
    }

    @Override
    protected FilterPresenter createPresenter() {
        return new FilterPresenter();
    }

    /**
     * Keeps a clone, so the caller's object stays separate from later edits.
     */
    public void setFilterParams(FilterParams filterParams) {
        try {
            this.filterParams = filterParams.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reserves the g9 dimension at the bottom; for example, 1080×1920 with g9 at 300 px gives
     * Rect(0, 0, 1080, 1620).
     */
    @Override
    protected Rect computeMaxDisplaySize(int width, int height) {
        return new Rect(0, 0, width, height - AppUtils.getDimenPixelSize(R.dimen.g9));
    }

    @Override
    public int findPosition(int colorMapType) {
        return FilterFactory.findItemPosition(filterItems, colorMapType);
    }

    /**
     * Type 0 looks the item up by filter id and other types by effect id. Every branch clears
     * needsRefresh and closes the bottom panels, but only an available item also clears prefKey.
     */
    private void selectFromParams(FilterParams params) {
        int type = getFilterType() == 0 ? params.getFilterId() : params.getEffectId();

        FilterItem filterItem = FilterFactory.findItem(filterItems, type);
        if (filterItem != null) {
            boolean adjust = FilterFactory.isItemAvailable(mContext, filterItem);
            if (adjust) {
                this.hideBottomPanels();
                this.prefKey = null;
                this.needsRefresh = false;
            } else {
                this.needsRefresh = false;
                this.hideBottomPanels();
            }
        } else {
            this.needsRefresh = false;
            this.hideBottomPanels();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an edit context or a root view, nothing below is set up.
        if (!isInEditContext() || rootView == null) {
            c.d(mActivity, BaseImageFilterFragment.class);
            return;
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            showRgb = bundle.getBoolean("SHOW_RGB", false);
        }

        recyclerView = view.findViewById(R.id.rj);
        seekBarLayout = view.findViewById(R.id.nk);
        seekBar = view.findViewById(R.id.j9);
        seekBar.setEnabled(true);

        compareButton = view.findViewById(R.id.f0);

        // The tip view and the name view belong to the activity layout, not to this fragment's
        // view.
        changeTipView = mActivity.findViewById(R.id.mt);
        filterNameView = mActivity.findViewById(R.id.yg);

        initViews();

        if (compareButton != null) {
            touchArea = mActivity.findViewById(R.id.ot);
            ViewHelper.setVisibleOrGone(touchArea, true);
            touchArea.setClickable(false);
            // The button starts out shown unless the image ratio is locked; refreshFilter later
            // sets it from the params.
            ViewHelper.setVisibleOrGone(compareButton, !ItemUtils.isImageRatioLocked());
            compareButton.setEnabled(true);
            // Holding the compare button shows the photo without its filter, and releasing or
            // cancelling brings the filter back. touching keeps the two from repeating, and other
            // actions are not consumed.
            compareButton.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!touching && !isLayoutShowing()) {
                            touching = true;
                            editLayoutView.setNoFilter(true);
                        }
                        touchArea.setClickable(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (touching && !isLayoutShowing()) {
                            touching = false;
                            editLayoutView.setNoFilter(false);
                        }
                        touchArea.setClickable(false);
                        break;
                    default:
                        return false;
                }
                return true;
            });
        }

        // The host must be ImageEditActivity; its bitmap cache is shared with the adapter, whose
        // key ends with the filter type, for example FilterCacheKey0 for filters.
        imageCache = ((ImageEditActivity) mActivity).bitmapCache;
        this.filterListAdapter = new FilterAdapter3(mContext, null, null, imageCache,
                "FilterCacheKey" + getFilterType(), getFilterType() == 0);

        // ImageAdjustFragment, and an open bottom layout, skip loading; otherwise the presenter
        // starts loading with the shared cache.
        if (!(this instanceof ImageAdjustFragment)
                && mPresenter != null && !isLayoutShowing()) {
            mPresenter.loadOrUpdateFilter(false, imageCache);
        }

        CloudStoreManager.getInstance().addDownloadListener(this);
        c.a(this);
    }

    @Override
    public void onDownloadSuccess(String packageName) {
        Logger2.d(logTag, "downloadSuccess packageName = " + packageName);

        // Only filter packages are handled, meaning type 0 and names that start with filter_.
        if (filterListAdapter != null && getFilterType() == 0 && packageName != null && packageName.startsWith("filter_")) {
            // A package now on disk has its cell redrawn, and if it is still the selected item it
            // is applied as in selectFilterByName, keeping the current effect fields.
            if (FileUtils.isPackageDownloaded(packageName)) {
                int position = filterListAdapter.indexOf(packageName);
                if (position != -1) {
                    filterListAdapter.notifyItemChanged(position);
                    if (position == filterListAdapter.getSelectedIndex()) {
                        Logger2.d(logTag, "downloadSuccess apply filter");
                        recyclerView.smoothScrollToPosition(position);
                        FilterItem filterItem = filterListAdapter.getItem(position);
                        FilterParams filterParams = getSelectedItem().getParams();
                        filterParams.setIntensity(1f);
                        try {
                            FilterParams oldParams = BaseImageFilterFragment.this.filterParams;
                            filterParams = BaseImageFilterFragment.this.filterParams = filterItem.getParams().clone();
                            filterParams.setEffectId(oldParams.getEffectId());
                            filterParams.setEffectParams(oldParams.getEffectParams());
                            filterParams.setEffectStrength(oldParams.getEffectStrength());
                            filterParams.setStrengthAdjustable(oldParams.isStrengthAdjustable());
                            filterParams.setEffectName(oldParams.getEffectName());
                            filterParams.setEffectPath(oldParams.getEffectPath());
                            showFilterName(filterItem.getName());
                            refreshFilter(16);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Otherwise the item list is rebuilt from FilterFactory and the decoration is
                // replaced with one built on the new list, so the decoration and the adapter read
                // the same items.
                if (getFilterType() == 0) {
                    filterItems = FilterFactory.getFilterItems(mContext);
                    recyclerView.removeItemDecoration(filterDecoration);
                    filterDecoration = new FilterItemDecoration(mContext, filterItems);
                    if (this instanceof ImageFilterFragment) {
                        filterDecoration.setShowDivider(false);
                    }
                    recyclerView.addItemDecoration(filterDecoration);
                    filterListAdapter.setItems(filterItems);
                    filterListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void hideLoadingView() {
        onBack();
    }

    /**
     * Selects and scrolls without scrollOffset, so the item is only brought into view rather than
     * centred.
     */
    @Override
    public void selectItem(int position) {
        if (filterListAdapter != null) {
            filterListAdapter.setSelectedIndex(position);
            filterListAdapter.notifyDataSetChanged();
        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Looks the item up by filter id whatever the fragment's type.
     */
    @Override
    public FilterItem getFilterItemFromParams() {
        return FilterFactory.findItem(filterItems, filterParams.getFilterId());
    }


    /**
     * Sync filter item state
     */
    @Override
    public void refreshFilterItem(String lutFile) {
        // Redraws the cell whose package matches lutFile, for type 0 and filter_ names only.
        if (filterListAdapter != null && getFilterType() == 0 &&
                lutFile != null && lutFile.startsWith("filter_")) {
            int position = filterListAdapter.indexOf(lutFile);
            filterListAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Keeps a clone of params and passes the thumbnail and the selected file to the adapter. With
     * an empty item list nothing else happens, and the adapter is never attached to the list.
     */
    @Override
    public void onFilterLoaded(String selectFile, FilterParams params, Bitmap sourceBitmap) {
        try {
            this.filterParams = params.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        filterListAdapter.setThumbnail(sourceBitmap);
        filterListAdapter.setSelectedFile(selectFile);

        int position = 0;

        if (filterItems != null && filterItems.size() != 0) {
            recyclerView.setAdapter(filterListAdapter);

            filterListAdapter.setCacheTag(String.valueOf(getFilterType()));

            filterListAdapter.setItems(filterItems);

            if (getFilterType() == 0) {
                position = findPosition(filterParams.getFilterId());
            } else if (getFilterType() == 1) {
                position = findPosition(filterParams.getEffectId());
                // A glitch list that opens on item 0 with SHOW_RGB set instead simulates a tap on
                // item 1 and returns, skipping the rest of the setup.
                if (position == 0 && showRgb) {
                    itemClickListener.onItemClick(recyclerView, null, 1, null);
                    return;
                }
            }

            // A position outside the list leaves the selection and scroll unchanged.
            if (position >= 0 && position < filterListAdapter.getItems().size()) {
                filterListAdapter.setSelectedIndex(position);
                linearLayoutManager.scrollToPositionWithOffset(position, scrollOffset);
                updateUi();
            }

            selectFromParams(filterListAdapter.getItem(position).getParams());

            updateDisplaySizes();
            updateProgress();
        }
    }

    /**
     * Redraws the cell of a filter_ package when its download starts.
     */
    @Override
    public void onDownloadStart(String packageName) {
        if (filterListAdapter != null && getFilterType() == 0 &&
                packageName != null && packageName.startsWith("filter_")) {
            int position = filterListAdapter.indexOf(packageName);
            filterListAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onDownloadFailed(String packageName) {
        // A failed download only redraws its cell, as its start does.
        onDownloadStart(packageName);
    }
}
