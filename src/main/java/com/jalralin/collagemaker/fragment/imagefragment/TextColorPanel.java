/*
 * Runs the colour tab of a text editor panel: a horizontal swatch list recolours the selected
 * TextItem's text, label background or border, and three seek bars change text opacity, label
 * opacity and border width. mPanelMode chooses which refresh method copies the item's state into
 * the adapter selection and which property the presenter changes when a swatch is tapped or a bar
 * is moved. Taps are dispatched on the adapter's view type: picking from the canvas, two special
 * entries, a plain swatch, or a gradient entry. A swatch from one of two colour packs may be held
 * back by a dialog instead of applied, and preference changes for the pack key or the
 * "SubscribePro" key call refreshPanel.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.c;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.fragment.commonfragment.UnLockStickerFragment;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemView;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;
import com.jalralin.collagemaker.widget.SeekBarWithTextView2;

import unnamed.AppUtils;
import unnamed.BaseMusicInfo;
import com.jalralin.collagemaker.fragment.commonfragment.BaseMvpFragment;
import unnamed.ColorPickerAdapter;
import unnamed.DensityUtils;
import unnamed.ItemClickListener;
import unnamed.MusicInfoHelper;
import unnamed.TextColorPresenter;
import unnamed.TextColorView;
import unnamed.ViewHelper;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class TextColorPanel extends BaseMvpFragment<TextColorView, TextColorPresenter>
    implements SeekBarWithTextView2.OnValueChangeListener, TextColorView,
    SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Shared by all three modes; each refresh method resets its background, selection and rotation
   * from the item, so state left by one mode is overwritten on a tab switch. Null until
   * onViewCreated.
   */
  private ColorPickerAdapter mColorAdapter;

  /**
   * Set whenever a tapped swatch belongs to either pack list; if a colour is in both lists the
   * second assignment wins. Null until then.
   */
  private String mColorPrefKey;

  /**
   * Only 1 to 3 are ever assigned, and the value goes to the presenter unchanged on every apply
   * call.
   */
  private int mPanelMode = 1; //1: text, 2: label, 3: border

  /**
   * Offset for scrolling the selection into view, set in onViewCreated to half of screen width
   * minus 103dp; a 1080px screen at density 3 gives (1080 - 309) / 2 = 385 px.
   */
  private int mItemWidth;

  /**
   * Not assigned anywhere in this class; onViewCreated dereferences them, so they must already be
   * set when it runs.
   */
  SeekBarWithTextView2 mOpacitySeekBar, mLabelSeekBar, mBorderSeekBar;

  RecyclerView mColorSelectorRv;

  LinearLayout llFontContainer, mTextAlphaLayout, mLabelAlphaLayout, mBorderAlphaLayout;

  TextView mTvTextColor, mFontLabel, mFontBorder;

  /**
   * Created in onViewCreated; the refresh methods scroll with it and are guarded only by the
   * adapter check, which holds from that point on.
   */
  private LinearLayoutManager mLayoutManager;

  /**
   * Copies the item's border into the adapter. A custom colour becomes the adapter background with
   * position 1 selected. A nonzero border gradient id selects that gradient with its rotation.
   * Otherwise the adapter matches the plain colour. A final selection of 0 counts as no border, so
   * the width bar shows 0 and is disabled.
   */
  private void refreshBorderPanel() {
    TextItem item = ItemUtils.getSelectedTextItem();
    // instanceof also rejects null, and the adapter check skips calls made before onViewCreated.
    if (item instanceof TextItem && mColorAdapter != null) {
      // The default background is set first so a custom colour from an earlier item or mode does
      // not linger when no branch below sets one.
      mColorAdapter.setBackgroundColor(Color.parseColor("#2F3033"));
      if (item.isCustomBorderColor()) {
        mColorAdapter.setBackgroundColor(item.getBgTextColor());
        mColorAdapter.setSelectedPosition(1);
      } else if (item.getBorderGradientId() != 0) {
        mColorAdapter.selectColor(item.getBorderGradientId());
        mColorAdapter.setRotation(item.getBorderGradientRotation());
      } else {
        mColorAdapter.setSelectedColor(item.getBgTextColor(), item.isFixedLayout());
      }
      // Puts the selected entry mItemWidth pixels from the start edge of the list.
      mLayoutManager.scrollToPositionWithOffset(mColorAdapter.getSelectedPosition(), mItemWidth);
      if (mColorAdapter.getSelectedPosition() == 0) {
        mBorderSeekBar.setValue(0);
        mBorderSeekBar.setControlsEnabled(false);
      } else {
        mBorderSeekBar.setValue(item.getStrokeWidthProgress());
        mBorderSeekBar.setControlsEnabled(true);
      }
    }
  }

  /**
   * Works like the border version for the label background, with two differences. A gradient is
   * stored as an adapter position, and any value above -1, 0 included, counts. The bar shows the
   * background opacity instead of stroke width.
   */
  private void refreshLabelPanel() {
    TextItem item = ItemUtils.getSelectedTextItem();
    if (item instanceof TextItem && mColorAdapter != null) {
      mColorAdapter.setBackgroundColor(Color.parseColor("#2F3033"));
      if (item.isCustomBgColor()) {
        mColorAdapter.setBackgroundColor(item.getBgColor());
        mColorAdapter.setSelectedPosition(1);
      } else if (item.getGradientPosition() > -1) {
        mColorAdapter.selectPosition(item.getGradientPosition());
        mColorAdapter.setRotation(item.getLabelGradientRotation());
      } else {
        mColorAdapter.setSelectedColor(item.getBgColor(), item.isFixedLayout());
      }
      mLayoutManager.scrollToPositionWithOffset(mColorAdapter.getSelectedPosition(), mItemWidth);
      // Position 0 means no label, so opacity reads 0 and the bar stays locked until another entry
      // is chosen.
      if (mColorAdapter.getSelectedPosition() == 0) {
        mLabelSeekBar.setValue(0);
        mLabelSeekBar.setControlsEnabled(false);
      } else {
        mLabelSeekBar.setValue(item.getBgOpacityProgress());
        mLabelSeekBar.setControlsEnabled(true);
      }
    }
  }

  /**
   * Text-mode variant: a custom text colour becomes the adapter background with selection -1, else
   * a gradient id or the plain colour is matched. The opacity bar is not touched here.
   */
  protected void refreshTextPanel() {
    TextItem item = ItemUtils.getSelectedTextItem();
    if (item instanceof TextItem && mColorAdapter != null) {
      mColorAdapter.setBackgroundColor(Color.parseColor("#2F3033"));
      if (item.isCustomTextColor()) {
        mColorAdapter.setBackgroundColor(item.getTextColor());
        mColorAdapter.setSelectedPosition(-1);
      } else if (item.getTextGradientId() != 0) {
        mColorAdapter.selectColor(item.getTextGradientId());
        mColorAdapter.setRotation(item.getTextGradientRotation());
      } else {
        mColorAdapter.setSelectedColor(item.getTextColor(), item.isFixedLayout());
      }
      mLayoutManager.scrollToPositionWithOffset(mColorAdapter.getSelectedPosition(), mItemWidth);
    }
  }

  /**
   * Runs refreshPanel, ends any colour pick on the canvas and detaches this fragment from the
   * three seek bars; the bar listeners are removed only when mItemView is set.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    refreshPanel();
    c.b(this);
    if (mItemView != null) {
      mItemView.cancelColorPick();
      mOpacitySeekBar.removeValueListener(this);
      mLabelSeekBar.removeValueListener(this);
      mBorderSeekBar.removeValueListener(this);
    }
  }

  /**
   * Handles the three tab headers. Each branch highlights its header, shows only the matching
   * seek-bar row, sets the adapter options and reloads the selection from the item. mPanelMode is
   * set before the refresh call because the refresh and later swatch taps both read it.
   */
  public void onClick(View view) {
    refreshPanel();
    switch (view.getId()) {
      case R.id.yh:
        mColorAdapter.setBackgroundColor(Color.parseColor("#2F3033"));
        mPanelMode = 3;
        ViewHelper.selectChild(llFontContainer, mFontBorder);
        ViewHelper.setVisibleOrGone(mTextAlphaLayout, false);
        ViewHelper.setVisibleOrGone(mLabelAlphaLayout, false);
        ViewHelper.setVisibleOrGone(mBorderAlphaLayout, true);
        // Each mode passes its own pair: border (false, true), label (true, true), text (false,
        // false).
        mColorAdapter.setOptions(false, true);
        refreshBorderPanel();
        break;
      case R.id.yi:
        mColorAdapter.setBackgroundColor(Color.parseColor("#2F3033"));
        ViewHelper.selectChild(llFontContainer, mFontLabel);
        mPanelMode = 2;
        ViewHelper.setVisibleOrGone(mTextAlphaLayout, false);
        ViewHelper.setVisibleOrGone(mLabelAlphaLayout, true);
        ViewHelper.setVisibleOrGone(mBorderAlphaLayout, false);
        TextItem item = ItemUtils.getSelectedTextItem();
        // For fixed-layout items this hides the label opacity row again, overriding the visibility
        // set just above.
        if (item instanceof TextItem && item.isFixedLayout()) {
          ViewHelper.setVisibleOrGone(mLabelAlphaLayout, false);
        } else {
          ViewHelper.setVisibleOrGone(mLabelAlphaLayout, true);
        }
        mColorAdapter.setOptions(true, true);
        refreshLabelPanel();
        break;
      case R.id.z5:
        mColorAdapter.setBackgroundColor(Color.parseColor("#2F3033"));
        ViewHelper.selectChild(llFontContainer, mTvTextColor);
        mPanelMode = 1;
        mColorAdapter.setOptions(false, false);
        ViewHelper.setVisibleOrGone(mTextAlphaLayout, true);
        ViewHelper.setVisibleOrGone(mLabelAlphaLayout, false);
        ViewHelper.setVisibleOrGone(mBorderAlphaLayout, false);
        refreshTextPanel();
        break;
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Only two keys matter: the last tapped pack key, where refreshPanel runs when c.e returns
    // false, and "SubscribePro", where it runs when c.h returns true.
    if (TextUtils.equals(mColorPrefKey, key)) {
      if (!c.e(mContext, mColorPrefKey)) {
        refreshPanel();
      }
    } else if (TextUtils.equals(key, "SubscribePro")) {
      if (c.h(mContext)) refreshPanel();
    }
  }

  /**
   * When true, clears the custom label colour and gradient (-1), hides the alpha row and sets
   * style 1. When false, sets style 2 and shows the row. The canvas is redrawn in both
   * cases.
   */
  public void setLabelAlphaEnabled(boolean enabled) {
    TextItem textItem = ItemUtils.getSelectedTextItem();
    if (textItem != null) {
      int style;
      if (!enabled) {
        style = 2;
        ViewHelper.setVisibleOrGone(mLabelAlphaLayout, true);
      } else {
        textItem.setCustomBgColor(false);
        textItem.setGradientPosition(-1);
        ViewHelper.setVisibleOrGone(mLabelAlphaLayout, false);
        style = 1;
      }
      // Layouts are rebuilt only when the style actually changes, so repeated taps of the same
      // kind skip the relayout.
      if (textItem.getStyle() != style) {
        textItem.setStyle(style);
        textItem.refreshLayouts();
      }
      refresh(1);
    }
  }

  @Override
  protected TextColorPresenter createPresenter() {
    return new TextColorPresenter();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.ce;
  }

  @Override
  protected String getFragmentTag() {
    return "TextColorPanel";
  }

  /**
   * Copies the item's three progress values into the bars, then reloads the adapter for the
   * current mode only; a null item leaves the panel as it is. In label or border mode the refresh
   * may reset that bar to 0 and disable it when position 0 ends up selected.
   */
  public void updateFromItem(TextItem item) {
    if (item != null) {
      mOpacitySeekBar.setValue(item.getTextOpacityProgress());
      mLabelSeekBar.setValue(item.getBgOpacityProgress());
      mBorderSeekBar.setValue(item.getStrokeWidthProgress());
      if (mPanelMode == 1) {
        refreshTextPanel();
      } else if (mPanelMode == 2) {
        refreshLabelPanel();
      } else if (mPanelMode == 3) {
        refreshBorderPanel();
      }
    }
  }

  @Override
  public void onStopTracking(SeekBarWithTextView2 view) {

  }

  /**
   * Order matters here. The layout manager and adapter must exist before refreshTextPanel, which
   * does nothing while the adapter is null. The bars get the item's values before this fragment is
   * added as their listener, so those first setValue calls never reach onValueChanged.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mItemWidth = (DensityUtils.getScreenWidth(mContext) - DensityUtils.dp2px(mContext, 103.0F)) / 2;

    ViewHelper.capitalizeText(mTvTextColor, mContext);
    ViewHelper.applyMediumTypeface(mContext, mTvTextColor);
    ViewHelper.capitalizeText(mFontLabel, mContext);
    ViewHelper.applyMediumTypeface(mContext, mFontLabel);
    ViewHelper.capitalizeText(mFontBorder, mContext);
    ViewHelper.applyMediumTypeface(mContext, mFontBorder);

    // Starts on the text tab, matching the initial mPanelMode of 1.
    ViewHelper.selectChild(llFontContainer, mTvTextColor);
    // Orientation 0 is LinearLayoutManager.HORIZONTAL.
    mLayoutManager = new LinearLayoutManager(mContext, 0, false);
    mColorSelectorRv.setLayoutManager(mLayoutManager);
    mColorAdapter = new ColorPickerAdapter(mContext);
    refreshTextPanel();
    mColorSelectorRv.setAdapter(mColorAdapter);
    // Posted so it runs after layout, when the list has a width. It then pins the layout width to
    // that pixel value, or leaves it alone if the width is still 0.
    mColorSelectorRv.post(() -> {
      ViewGroup.LayoutParams params = mColorSelectorRv.getLayoutParams();
      if (params != null && mColorSelectorRv.getWidth() > 0) {
        params.width = mColorSelectorRv.getWidth();
      }
    });
    new ItemClickListener(mColorSelectorRv) {
      @Override
      public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
        // Every tap first resets any colour pick on the canvas and redraws it, then runs
        // refreshPanel, before dispatching on the view type.
        if (mItemView != null) {
          mItemView.resetColorPick();
          mItemView.invalidate();
        }
        refreshPanel();
        // Both flags start true. Only the type -1 entry clears one of them: isLabelEnabled in
        // label mode, isColorEnabled in border mode. They drive the seek-bar sync after the
        // dispatch.
        boolean isColorEnabled = true;
        boolean isLabelEnabled = true;
        if (mColorAdapter.getItemViewType(position) == 0) {
          // Type 0 picks from the canvas; the picked colour is applied with the third argument
          // true, shown as the adapter background, and the selection is cleared to -1.
          if (mPanelMode == 2) {
            setLabelAlphaEnabled(false);
          }
          if (mItemView != null) {
            mItemView.startColorPick(new ItemView.ColorPickListener() {
              @Override
              public void onColorPicked(int color) {
                mPresenter.applyTextOption(color, mPanelMode, true);
                mColorAdapter.setBackgroundColor(color);
                mColorAdapter.setSelectedPosition(-1);
              }

              @Override
              public void onPickCancel() {

              }
            });
          }
        } else if (mColorAdapter.getItemViewType(position) == 1) {
          // Type 1 clears any custom label colour and gradient through setLabelAlphaEnabled(true)
          // in every mode and sends nothing to the presenter.
          mColorAdapter.setBackgroundColor(Color.parseColor("#2F3033"));
          setLabelAlphaEnabled(true);
          mColorAdapter.setSelectedPosition(position);
        } else if (mColorAdapter.getItemViewType(position) == -1) {
          // Type -1 applies the value -20 for the current mode; in label or border mode it clears
          // the matching flag, so that bar is zeroed and disabled below.
          if (mPanelMode == 2) {
            setLabelAlphaEnabled(false);
            isLabelEnabled = false;
          } else if (mPanelMode == 3) {
            isColorEnabled = false;
          }
          mColorAdapter.setBackgroundColor(Color.parseColor("#2F3033"));
          mColorAdapter.setSelectedPosition(position);
          mPresenter.applyTextOption(-20, mPanelMode, false);
        } else if (mColorAdapter.getItemViewType(position) == 2) {
          if (mPanelMode == 2) {
            setLabelAlphaEnabled(false);
          }
          mColorAdapter.setBackgroundColor(Color.parseColor("#2F3033"));
          // The cast assumes every type 2 holder is a SwatchHolder; the colour comes from the
          // swatch's colour string.
          ColorPickerAdapter.SwatchHolder holder = (ColorPickerAdapter.SwatchHolder) viewHolder;
          if (holder != null && holder.getColorView() != null) {
            String colorString = holder.getColorView().getColorString();
            int color = Color.parseColor(colorString);
            // A colour found in either pack list counts as locked when AppUtils.isStale or
            // checkPackUnlock says so for that pack.
            boolean palette = AppConfig.paletteColors.contains(color);
            boolean secondary = AppConfig.secondaryColors.contains(color);
            boolean isLocked = false;
            if (palette) {
              mColorPrefKey = "color_morandi";
              isLocked |= AppUtils.isStale(mContext, "color_morandi");
              isLocked |= checkPackUnlock("color_morandi");
            }
            if (secondary) {
              mColorPrefKey = "color_trendy";
              isLocked |= AppUtils.isStale(mContext, "color_trendy");
              isLocked |= checkPackUnlock("color_trendy");
            }
            // A locked colour is held back only when pack info exists and the dialog is shown;
            // with no info it is applied as if unlocked. The info checked is the morandi pack's
            // whenever the colour is in the palette list.
            if (isLocked) {
              boolean show = false;
              if (palette) {
                BaseMusicInfo musicInfo = MusicInfoHelper.getMusicInfo("color_morandi");
                if (musicInfo != null) {
                  showLockedDialog();
                  show = true;
                }
              } else {
                BaseMusicInfo musicInfo = MusicInfoHelper.getMusicInfo("color_trendy");
                if (musicInfo != null) {
                  showLockedDialog();
                  show = true;
                }
              }
              if (show) return;
            }
            mPresenter.applyTextOption(color, mPanelMode, false);
            mColorAdapter.setSelectedPosition(position);
          }
        } else if (mColorAdapter.getItemViewType(position) == 3) {
          if (mPanelMode == 2) {
            setLabelAlphaEnabled(false);
          }
          // Type 3 calls rotateSelected before reading getRotation, so the rotation sent is the
          // adapter's value after this tap.
          mColorAdapter.setBackgroundColor(Color.parseColor("#2F3033"));
          int colorId = mColorAdapter.getColorAt(position);
          mColorAdapter.rotateSelected(position);
          mColorAdapter.setSelectedPosition(position);
          mPresenter.applyTextBackground(mContext, colorId, mPanelMode, mColorAdapter.getRotation());
        }
        // A bar is synced only when its enabled state differs from its flag: enabling reloads the
        // item's value, disabling shows 0. For example, a type -1 tap in label mode leaves
        // isLabelEnabled false, so an enabled label bar is disabled and set to 0.
        if (mPanelMode == 2 && mLabelSeekBar.isEnabled() != isLabelEnabled) {
          mLabelSeekBar.setControlsEnabled(isLabelEnabled);
          if (isLabelEnabled) {
            TextItem item = ItemUtils.getSelectedTextItem();
            if (item != null) {
              mLabelSeekBar.setValue(item.getBgOpacityProgress());
            }
          } else {
            mLabelSeekBar.setValue(0);
          }
        }
        if (mPanelMode == 3 && mBorderSeekBar.isEnabled() != isColorEnabled) {
          mBorderSeekBar.setControlsEnabled(isColorEnabled);
          if (isColorEnabled) {
            TextItem item = ItemUtils.getSelectedTextItem();
            if (item != null) {
              mBorderSeekBar.setValue(item.getStrokeWidthProgress());
            }
          } else {
            mBorderSeekBar.setValue(0);
          }
        }
      }
    };
    // Seeds the bars from the selected item when there is one; otherwise they keep their layout
    // values.
    TextItem item = ItemUtils.getSelectedTextItem();
    if (item != null) {
      int progress = item.getTextOpacityProgress();
      mOpacitySeekBar.setValue(progress);
      mLabelSeekBar.setValue(item.getBgOpacityProgress());
      mBorderSeekBar.setValue(item.getStrokeWidthProgress());
    }
    mOpacitySeekBar.addValueListener(this);
    mLabelSeekBar.addValueListener(this);
    mBorderSeekBar.addValueListener(this);
    c.a(this);
  }

  @Override
  public void onValueChanged(SeekBarWithTextView2 view, int progress, boolean fromUser) {
    // Only user-driven changes are forwarded. All three bars report here and the view argument is
    // ignored, so mPanelMode, not the bar that moved, decides which property changes.
    if (fromUser) {
      mPresenter.applyTextShadow(progress, mPanelMode);
    }
  }

  @Override
  public void onStartTracking(SeekBarWithTextView2 view) {

  }

  @Override
  public void refresh(int flag) {
    // The flag is ignored; only the canvas is redrawn, and nothing happens while mItemView is
    // null.
    if (mItemView != null) {
      mItemView.invalidate();
    }
  }

  /**
   * Closes the unlock dialog a locked swatch opened, if it is still up.
   */
  private void refreshPanel() {
    // Skipped while the fragment has no activity.
    if (mActivity != null && c.b(mActivity, UnLockStickerFragment.class)) {
      c.d(mActivity, UnLockStickerFragment.class);
    }
  }

  /**
   * True while the colour pack is locked for this user.
   */
  private boolean checkPackUnlock(String key) {
    // When c.h returns true the result is false and c.e is not called for the key.
    return !c.h(mContext) && c.e(mContext, key);
  }

  /**
   * Offers to unlock the pack of the colour just tapped.
   */
  private void showLockedDialog() {
    // Reads mColorPrefKey, so it must run after the tap handler has set the key; if no info exists
    // for it, nothing is shown.
    BaseMusicInfo musicInfo = MusicInfoHelper.getMusicInfo(mColorPrefKey);
    if (musicInfo != null) {
      c.a(mActivity, musicInfo, "Color编辑页");
    }
  }
}
