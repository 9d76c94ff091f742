/*
 * Builds the image adjust panel: a horizontal tool list, a shared value slider and a tint panel,
 * all of which write into the filter parameters of the current image item. onViewCreated wires
 * every part. Tapping a tool does one of three things: it runs a one-shot presenter action (exit,
 * rotate, flip), it opens the tint panel, or it records selectedToolIndex and maps the stored
 * parameter onto the slider range. User slider moves go through the inverse mapping back into
 * filterParams and call refreshFilter(64). The tint panel follows tintMode, and its color buttons
 * and slider read and write either the shadow or the highlight tint pair, with updateUi and
 * refreshTintButtons re-syncing the controls after each change.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import android.animation.Animator;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.photoproc.graphicsitems.ImageItem2;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.widget.ColorCircleView;
import com.jalralin.collagemaker.widget.SeekBarWithTextView;
import com.google.android.material.tabs.TabLayout;
import com.obrobex.funnyad.effects.LayoutParamsUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import unnamed.FeatureUtils;
import unnamed.FileUtils;
import unnamed.FilterPresenter;
import unnamed.ItemClickSupport;
import unnamed.Logger2;
import unnamed.DensityUtils;
import unnamed.StringUtils;
import unnamed.TextureUtils;
import unnamed.ToolAdapter;
import unnamed.ToolItem;
import unnamed.ViewHelper;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ImageAdjustFragment extends BaseImageFilterFragment {

    View mBottomLayout;
    View mTintLayout;
    LinearLayout mTintButtonsContainer;
    /**
     * Selects which tint pair the panel edits: 0 is the shadow tint and 1 is the highlight tint,
     * as updateUi, refreshTintButtons and the slider listener read it; it starts on shadow.
     */
    int tintMode = 0;
    /**
     * Entry i is the highlight color of tint button i, and entry 0 is 0, which the code treats as
     * no tint. This array must be as long as shadowTintColors, because buttons are created from
     * this array's length and index both palettes.
     */
    private final int[] highlightTintColors = {0, -45747, -753630, -13056, -8269183, -9321002, -16747844, -10080879};
    private final int[] shadowTintColors = {0, -1076602, -1388894, -859780, -5968466, -7742235, -13726776, -3303195};
    /**
     * Adapter position of the last slider or tint tool tapped; -1 until then, and onViewCreated
     * turns -1 into 0 before scrolling.
     */
    private int selectedToolIndex = -1;

    /**
     * Syncs the slider to the tint of the current mode on a 0..100 range, showing it only while
     * that tint color is nonzero, so an intensity of 0.5 becomes progress 50. A color of 0 hides
     * the slider and resets it to 0, and a tintMode other than 0 or 1 leaves visibility and
     * progress as they were.
     */
    final void updateUi() {
        seekBar.setRange(0, 100);
        int progress;
        switch(this.tintMode) {
            case 0:
                if (this.filterParams.getShadowTintColor() != 0) {
                    ViewHelper.setVisibleOrGone(this.seekBarLayout, true);
                    progress = (int)(this.filterParams.getShadowTintIntensity() * 100.0F);
                    this.seekBar.setProgress(progress);
                } else {
                    ViewHelper.setVisibleOrGone(this.seekBarLayout, false);
                    this.seekBar.setProgress(0);
                }
                break;
            case 1:
                if (this.filterParams.getHighlightTintColor() != 0) {
                    ViewHelper.setVisibleOrGone(this.seekBarLayout, true);
                    progress = (int)(this.filterParams.getHighlightTintIntensity() * 100.0F);
                    this.seekBar.setProgress(progress);
                } else {
                    ViewHelper.setVisibleOrGone(this.seekBarLayout, false);
                    this.seekBar.setProgress(0);
                }
        }

    }

    /**
     * Checks the button whose palette color equals the stored tint color of the current mode and
     * repaints every button with that mode's palette, so a mode switch needs this call to update
     * the colors. Button index 0 is always drawn with the fixed color -1 rather than its palette
     * entry of 0.
     */
    final void refreshTintButtons(boolean fromClick) {
        int count = this.mTintButtonsContainer.getChildCount();

        for(int i = 0; i < count; ++i) {
            View child = this.mTintButtonsContainer.getChildAt(i);
            if (child instanceof ColorCircleView) {
                ColorCircleView button = (ColorCircleView)child;
                // The tag is the palette index set when the button was created in onViewCreated.
                int index = (Integer)button.getTag();
                int mode = this.tintMode;
                boolean selected;
                if (mode == 0) {
                    selected = this.filterParams.getShadowTintColor() == this.shadowTintColors[index];
                } else {
                    selected = false;
                    if (this.filterParams.getHighlightTintColor() == this.highlightTintColors[index]) {
                        selected = true;
                    }
                }

                button.setChecked(selected);
                int color;
                if (index == 0) {
                    color = -1;
                } else {
                    mode = this.tintMode;
                    if (mode == 1) {
                        color = this.highlightTintColors[index];
                    } else {
                        color = this.shadowTintColors[index];
                    }
                }

                button.setColor(color);
            }
        }
    }

    /**
     * Tool list in tap order, matching the click listener: positions 0–3 are one-shot actions,
     * position 11 is the tint tool, and the other positions from 4 upward are slider tools. The
     * item at position 15 is added only when FeatureUtils.isUnlocked returns false.
     */
    public List<ToolItem> initViews() {
        List<ToolItem> list = new ArrayList<>();
        list.add(new ToolItem(R.string.g_, R.drawable.ge));
        list.add(new ToolItem(R.string.q2, R.drawable.f5));
        list.add(new ToolItem(R.string.fz, R.drawable.gl));
        list.add(new ToolItem(R.string.fy, R.drawable.gk));
        list.add(new ToolItem(R.string.k8, R.drawable.gv));
        list.add(new ToolItem(R.string.c_, R.drawable.gd));
        list.add(new ToolItem(R.string.tm, R.drawable.i4));
        list.add(new ToolItem(R.string.qc, R.drawable.h7));
        list.add(new ToolItem(R.string.da, R.drawable.gi));
        list.add(new ToolItem(R.string.iu, R.drawable.gp));
        list.add(new ToolItem(R.string.r5, R.drawable.hh));
        list.add(new ToolItem(R.string.sl, R.drawable.i0));
        list.add(new ToolItem(R.string.iw, R.drawable.gt));
        list.add(new ToolItem(R.string.tk, R.drawable.i3));
        list.add(new ToolItem(R.string.re, R.drawable.hm));
        if (!FeatureUtils.isUnlocked(getContext())) {
            list.add(new ToolItem(R.string.i_, R.drawable.go));
        }
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Without a current image item or a GPU view, nothing is wired and openFragment is called
        // with this class instead.
        ImageItem2 imageItem = ItemUtils.getImageItem();
        if (imageItem != null && this.gpuImageView != null) {
            // Every setter below writes into the object returned here, and refreshFilter(64) is
            // called after each change.
            this.filterParams = imageItem.getGpuFilter().getFilterParams();
            // The slider is looked up in the activity, not in this fragment's view.
            this.seekBar = this.mActivity.findViewById(R.id.j9);
            this.seekBar.setEnabled(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.mContext);
            // Orientation 0 is horizontal, overscroll mode 2 below is OVER_SCROLL_NEVER, and a
            // null item animator stops selection changes from animating.
            layoutManager.setOrientation(0);
            this.recyclerView.setLayoutManager(layoutManager);
            this.recyclerView.setClipToPadding(false);
            this.recyclerView.setOverScrollMode(2);
            this.recyclerView.setItemAnimator((RecyclerView.ItemAnimator)null);
            ToolAdapter toolAdapter = new ToolAdapter(this.mContext);
            toolAdapter.setItems(initViews());
            this.recyclerView.setAdapter(toolAdapter);
            ItemClickSupport.addTo(this.recyclerView).setOnItemClickListener((recyclerView, holder, position, clickedView) -> {
                // -1 is RecyclerView.NO_POSITION, which is reported for a row without a bound
                // position; such taps are dropped.
                if (position != -1) {
                    switch(position) {
                        // Positions 0–3 are one-shot actions, so they hide the slider and leave
                        // selectedToolIndex at its previous value.
                        case 0:
                            this.exitImageEdit();
                            ViewHelper.setVisibleOrGone(this.seekBarLayout, false);
                            break;
                        case 1:
                            ((FilterPresenter)this.mPresenter).rotate(90.0F);
                            ViewHelper.setVisibleOrGone(this.seekBarLayout, false);
                            break;
                        case 2:
                            ((FilterPresenter)this.mPresenter).flipHorizontal();
                            ViewHelper.setVisibleOrGone(this.seekBarLayout, false);
                            break;
                        case 3:
                            ((FilterPresenter)this.mPresenter).flipVertical();
                            ViewHelper.setVisibleOrGone(this.seekBarLayout, false);
                            break;
                        default:
                            // Each slider case sets the range and converts the stored parameter to
                            // progress with the inverse of the formula in onValueChanged, so the
                            // two formulas must be changed together.
                            this.selectedToolIndex = position;
                            ViewHelper.setVisibleOrGone(this.seekBarLayout, true);
                            Logger2.debug(getFragmentTag(), StringUtils.newBuilder("ImageEdit filter Adjust, use tool: ").append(this.selectedToolIndex).toString());
                            int progress;
                            switch(this.selectedToolIndex) {
                                // Brightness runs from -1 to 1: a stored value of 0.5 shows as
                                // progress 25.
                                case 4:
                                    this.seekBar.setRange(-50, 50);
                                    this.seekBar.setProgress(Math.round(this.filterParams.getBrightness() * 50.0F));
                                    break;
                                case 5:
                                    // Contrast runs from 0.7 to 1.3 around 1: a stored 1.15 gives
                                    // (0.15*50)/0.3 = 25.
                                    progress = Math.round(((this.filterParams.getContrast() - 1.0F) * 50.0F) / 0.3F);
                                    this.seekBar.setRange(-50, 50);
                                    this.seekBar.setProgress(progress);
                                    break;
                                case 6:
                                    this.seekBar.setRange(-50, 50);
                                    this.seekBar.setProgress(Math.round(this.filterParams.getWarmth() * 50.0F));
                                    break;
                                case 7:
                                    // Saturation above 1 is divided by 1.05, and saturation below
                                    // 1 is linear down to 0. A stored 2.05 gives offset 1.05,
                                    // which becomes 1 and then 50; a stored 0.5 gives -25.
                                    float offset = this.filterParams.getSaturation() - 1.0F;
                                    progress = Math.round((offset > 0.0F ? offset / 1.05F : offset) * 50.0F);
                                    this.seekBar.setRange(-50, 50);
                                    this.seekBar.setProgress(progress);
                                    break;
                                case 8:
                                    // Fade runs from 0 to 1 and maps straight to 0..100.
                                    this.seekBar.setRange(0, 100);
                                    this.seekBar.setProgress(Math.round(this.filterParams.getFade() * 100.0F));
                                    break;
                                case 9:
                                    // Shadows runs from 0.25 to 1.75: a stored 1.75 gives
                                    // (0.75*50)/0.75 = 50.
                                    progress = Math.round(((this.filterParams.getShadows() - 1.0F) * 50.0F) / 0.75F);
                                    this.seekBar.setRange(-50, 50);
                                    this.seekBar.setProgress(progress);
                                    break;
                                case 10:
                                    // Highlights runs from 0.45 to 1.55: a stored 0.45 gives
                                    // (-0.55*50)/0.55 = -50.
                                    progress = Math.round(((this.filterParams.getHighlights() - 1.0F) * 50.0F) / 0.55F);
                                    this.seekBar.setRange(-50, 50);
                                    this.seekBar.setProgress(progress);
                                    break;
                                // Position 11 is caught by the outer case 11 and has no slider
                                // mapping here; any other unmatched position keeps the previous
                                // range and progress.
                                case 11:
                                default:
                                    break;
                                case 12:
                                    // Hue runs from -10 to 10: a stored 4 shows as progress 20.
                                    progress = Math.round(this.filterParams.getHue() * 5.0F);
                                    this.seekBar.setRange(-50, 50);
                                    this.seekBar.setProgress(progress);
                                    break;
                                case 13:
                                    // Vignette runs from 0 to 1 and maps straight to 0..100.
                                    this.seekBar.setRange(0, 100);
                                    this.seekBar.setProgress(Math.round(this.filterParams.getVignette() * 100.0F));
                                    break;
                                case 14:
                                    // Sharpen runs from 0.11 to 0.71: a stored 0.41 gives
                                    // (0.30*100)/0.6 = 50.
                                    progress = Math.round(((this.filterParams.getSharpen() - 0.11F) * 100.0F) / 0.6F);
                                    this.seekBar.setRange(0, 100);
                                    this.seekBar.setProgress(progress);
                                    break;
                                case 15:
                                    // Grain runs from 0 to 0.04: a stored 0.02 gives 50.
                                    progress = Math.round((this.filterParams.getGrain() * 100.0F) / 0.04F);
                                    this.seekBar.setRange(0, 100);
                                    this.seekBar.setProgress(progress);
                            }
                            break;
                        // Although it is written after default, this label is matched directly for
                        // position 11, so the tint tool opens the tint panel instead of a plain
                        // slider.
                        case 11:
                            this.selectedToolIndex = position;
                            int sdkInt = Build.VERSION.SDK_INT;
                            View tintLayout = this.mTintLayout;
                            if (tintLayout != null) {
                                // When the tapped row is not bound, the panel is shown without
                                // animation.
                                View anchor = this.findSelectedView();
                                if (anchor == null) {
                                    tintLayout.setVisibility(View.VISIBLE);
                                } else {
                                    // Circular reveal of the tint panel, centered on the anchor view
                                    int left = anchor.getLeft();
                                    int right = anchor.getRight();
                                    int centerX = (left + right) / 2;
                                    int top = anchor.getTop();
                                    int bottom = anchor.getBottom();
                                    int centerY = (top + bottom) / 2;
                                    // The reveal grows from radius 0 at the row's centre to the
                                    // larger of the row's width and height; visibility is set
                                    // before start, so the animation runs on a shown view.
                                    Animator animator = ViewAnimationUtils.createCircularReveal(tintLayout, centerX, centerY, 0.0F, (float)Math.max(anchor.getWidth(), anchor.getHeight()));
                                    animator.setDuration(300L);
                                    tintLayout.setVisibility(View.VISIBLE);
                                    animator.start();
                                }
                            }
                            // Each time the panel opens, the buttons and slider are re-synced to
                            // the stored tint of the current mode.
                            this.refreshTintButtons(false);
                            this.updateUi();
                    }
                    ((ToolAdapter) recyclerView.getAdapter()).setSelectedPosition(position);
                }
            });
            this.seekBar.setOnValueChangeListener(new SeekBarWithTextView.OnValueChangeListener() {
                @Override
                public void onStartTracking(SeekBarWithTextView seekBarView) {
                }

                @Override
                public void onStopTracking(SeekBarWithTextView seekBarView) {
                }

                @Override
                public void onValueChanged(SeekBarWithTextView seekBarView, int progress, boolean fromUser) {
                    // Calls with fromUser false are ignored, so setting progress in code never
                    // writes a rounded value back into filterParams.
                    if (fromUser) {
                        float adjusted = 0.0F;
                        switch(ImageAdjustFragment.this.selectedToolIndex) {
                            case 4:
                                // Brightness at progress 25 becomes 0.5.
                                ImageAdjustFragment.this.filterParams.setBrightness((float)progress / 50.0F);
                                break;
                            case 5:
                                // Contrast at progress 50 becomes 1.3, and at -50 it becomes 0.7.
                                ImageAdjustFragment.this.filterParams.setContrast(1.0F + 0.3F * ((float)progress / 50.0F));
                                break;
                            case 6:
                                ImageAdjustFragment.this.filterParams.setWarmth((float)progress / 50.0F);
                                break;
                            case 7:
                                // Progress 50 gives normalized 1, which is scaled to 1.05, so
                                // saturation is 2.05; progress -50 gives saturation 0.
                                float normalized = (float)progress / 50.0F;
                                if (normalized > 0.0F) {
                                    adjusted = normalized * 1.05F;
                                } else {
                                    adjusted = normalized;
                                }

                                ImageAdjustFragment.this.filterParams.setSaturation(1.0F + adjusted);
                                break;
                            case 8:
                                ImageAdjustFragment.this.filterParams.setFade((float)progress / 100.0F);
                                break;
                            case 9:
                                // Progress 50 gives (37.5+50)/50 = 1.75, and progress 0 gives 1.
                                ImageAdjustFragment.this.filterParams.setShadows((0.75F * (float)progress + 50.0F) / 50.0F);
                                break;
                            case 10:
                                // Progress -50 gives (-27.5+50)/50 = 0.45.
                                ImageAdjustFragment.this.filterParams.setHighlights((0.55F * (float)progress + 50.0F) / 50.0F);
                                break;
                            case 11:
                                // Only the intensity of the current mode's tint is written here;
                                // the tint color itself is set only by the tint buttons.
                                if (ImageAdjustFragment.this.tintMode == 0) {
                                    filterParams.setShadowTintIntensity((float)progress / 100.0F);
                                } else if (ImageAdjustFragment.this.tintMode == 1) {
                                    filterParams.setHighlightTintIntensity((float)progress / 100.0F);
                                }
                                refreshFilter(64);
                                break;
                            case 12:
                                // Progress 50 gives a hue of 10.
                                ImageAdjustFragment.this.filterParams.setHue((float)progress / 5.0F);
                                break;
                            case 13:
                                ImageAdjustFragment.this.filterParams.setVignette((float)progress / 100.0F);
                                break;
                            case 14:
                                // Progress 50 gives 0.3 + 0.11 = 0.41.
                                ImageAdjustFragment.this.filterParams.setSharpen((float)progress / 100.0F * 0.6F + 0.11F);
                                break;
                            case 15:
                                // Progress 100 gives 0.04.
                                ImageAdjustFragment.this.filterParams.setGrain((float)progress / 100.0F * 0.04F);
                        }
                        ImageAdjustFragment.this.refreshFilter(64);
                    }
                }
            });
            // No tool chosen yet, so the list scrolls to the first row.
            if (this.selectedToolIndex == -1) {
                this.selectedToolIndex = 0;
            }
            this.recyclerView.smoothScrollToPosition(this.selectedToolIndex);
            // Adds two tabs in order; ImageAdjustTabListener, attached below, receives their
            // selection.
            TabLayout tabLayout = this.mTintLayout.findViewById(R.id.xf);
            TabLayout.Tab shadowTab = tabLayout.newTab();
            shadowTab.setText(R.string.iu);
            tabLayout.addTab(shadowTab);
            TabLayout.Tab highlightTab = tabLayout.newTab();
            highlightTab.setText(R.string.r5);
            tabLayout.addTab(highlightTab);
            // Posted so that it runs after layout, when the text views have widths.
            tabLayout.post(() -> {
                int margin = DensityUtils.dpToPx(this.mContext, 14.0F);
                int minWidth = DensityUtils.dpToPx(this.mContext, 60.0F);
                // Size each tab to its text, at least the minimum width, with side margins
                try {
                    // Reads private fields of TabLayout and of its tab views by reflection; if a
                    // field of that name is absent, the exception is only printed and the tabs
                    // keep their default sizes.
                    Field tabStripField = tabLayout.getClass().getDeclaredField("mTabStrip");
                    tabStripField.setAccessible(true);
                    LinearLayout tabStrip = (LinearLayout)tabStripField.get(tabLayout);

                    for(int i = 0; i < tabStrip.getChildCount(); ++i) {
                        View tabView = tabStrip.getChildAt(i);
                        Field textViewField = tabView.getClass().getDeclaredField("mTextView");
                        textViewField.setAccessible(true);
                        TextView textView = (TextView)textViewField.get(tabView);
                        tabView.setPadding(0, 0, 0, 0);
                        int tabWidth = textView.getWidth();
                        int textWidth = tabWidth;
                        // A width of 0 means the text has not been laid out yet, so it is measured
                        // with unspecified specs instead.
                        if (tabWidth == 0) {
                            textView.measure(0, 0);
                            textWidth = textView.getMeasuredWidth();
                        }

                        // With a 60dp minimum and a 14dp margin, text of 40dp gets a 60dp tab and
                        // text of 80dp keeps 80dp.
                        tabWidth = minWidth;
                        if (textWidth >= minWidth) {
                            tabWidth = textWidth;
                        }

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tabView.getLayoutParams();
                        params.width = tabWidth;
                        params.leftMargin = margin;
                        params.rightMargin = margin;
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            });
            tabLayout.addOnTabSelectedListener(new ImageAdjustTabListener(this));
            ((ImageView)this.mTintLayout.findViewById(R.id.xa)).setOnClickListener((clicked) -> {
                int sdkInt = Build.VERSION.SDK_INT;
                // This close button and the next one both hide the panel and the slider that
                // updateUi may have shown.
                FileUtils.hideView(this, mTintLayout);
                ViewHelper.setVisibleOrGone(this.seekBarLayout, false);
            });
            ((ImageView)this.mTintLayout.findViewById(R.id.xc)).setOnClickListener((clicked) -> {
                int sdkInt = Build.VERSION.SDK_INT;
                FileUtils.hideView(this, mTintLayout);
                ViewHelper.setVisibleOrGone(this.seekBarLayout, false);
            });

            // Creates one button per palette slot; its tag indexes both palettes.
            for(int i = 0; i < this.highlightTintColors.length; ++i) {
                ColorCircleView colorButton = new ColorCircleView(this.getContext());
                colorButton.setSize(TextureUtils.dpToPx(this.mContext, 35.0F));
                colorButton.setTag(i);
                // The circle is drawn at 35dp inside a 42x42 layout slot.
                this.mTintButtonsContainer.addView(colorButton, LayoutParamsUtils.createLayoutParams(this.mContext, 42, 42));
                colorButton.setOnClickListener(clicked -> {
                    View button = (ColorCircleView)clicked;
                    if (this.tintMode == 0) {
                        // A nonzero color starts at intensity 0.5, which updateUi shows as
                        // progress 50; slot 0 stores color 0 and intensity 0 and hides the slider.
                        this.filterParams.setShadowTintColor(this.shadowTintColors[(Integer)button.getTag()]);
                        if (this.filterParams.getShadowTintColor() != 0) {
                            this.filterParams.setShadowTintIntensity(0.5F);
                        } else {
                            this.filterParams.setShadowTintIntensity(0.0F);
                        }

                        this.updateUi();
                    } else {
                        this.filterParams.setHighlightTintColor(this.highlightTintColors[(Integer)button.getTag()]);
                        if (this.filterParams.getHighlightTintColor() != 0) {
                            this.filterParams.setHighlightTintIntensity(0.5F);
                        } else {
                            this.filterParams.setHighlightTintIntensity(0.0F);
                        }

                        this.updateUi();
                    }

                    this.refreshTintButtons(true);
                    this.refreshFilter(64);
                });
            }

            // Initial sync of the checked state and colors for the starting tintMode.
            this.refreshTintButtons(false);
        } else {
            this.openFragment(ImageAdjustFragment.class);
        }
    }

    /**
     * The row of the chosen tool, null while it is scrolled out of the list.
     */
    private View findSelectedView() {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(selectedToolIndex);
        return holder == null ? null : holder.itemView;
    }

    @Override
    protected String getFragmentTag() {
        return "ImageAdjustFragment";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bm;
    }

    @Override
    int getFilterType() {
        return 2;
    }
}
