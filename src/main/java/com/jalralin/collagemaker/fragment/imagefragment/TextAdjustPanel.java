/*
 * Adjustment panel for the selected text item. Alignment and letter-case buttons are handled in
 * onClick, and four seek bars control shadow, degree, letter spacing and line spacing. When the
 * view is created it enables touch on the item view, copies the selected item's current values
 * into the controls and only then attaches itself to the seek bars. A button tap changes the item
 * directly and redraws it; moving a bar updates the number beside it and passes the bar id and
 * value to the presenter. Destroying the view turns touch off and detaches the listeners.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;
import com.jalralin.collagemaker.widget.FontTextView;

import com.jalralin.collagemaker.fragment.commonfragment.BaseMvpFragment;
import unnamed.TextAdjustPresenter;
import unnamed.TextAdjustView;
import unnamed.ViewHelper;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class TextAdjustPanel extends BaseMvpFragment<TextAdjustView, TextAdjustPresenter>
    implements TextAdjustView, SeekBar.OnSeekBarChangeListener {

  /**
   * onViewCreated reads these fields without null checks, so they must be bound by the time it
   * runs.
   */
  ImageView mBtnAlignMiddle;
  ImageView mBtnAlignRight;
  ImageView mTextCaseFirstUpper;
  ImageView mBtnAlignLeft;
  ImageView mTextCaseUpper;
  ImageView mTextCaseLower;
  ImageView mTextCaseNormal;
  SeekBar mCharacterSeekBar;
  SeekBar mShadowSeekBar;
  SeekBar mDegreeSeekBar;
  SeekBar mLineSeekBar;
  FontTextView mCharacterSeekBarText;
  FontTextView mShadowSeekBarText;
  FontTextView mDegreeSeekBarText;
  FontTextView mLineSeekBarText;
  LinearLayout mTextCaseLayout;
  LinearLayout mTextAlignLayout;
  LinearLayout mCharacterContainer;


  @Override
  protected TextAdjustPresenter createPresenter() {
    return new TextAdjustPresenter();
  }

  @Override
  protected String getFragmentTag() {
    return "TextAdjustPanel";
  }

  @Override
  protected int getLayoutId() {
    return R.layout.cc;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mItemView.setTouchEnabled(true);
    // All three alignment icons get the same gray tint.
    mBtnAlignLeft.setColorFilter(Color.parseColor("#7A7A7A"));
    mBtnAlignMiddle.setColorFilter(Color.parseColor("#7A7A7A"));
    mBtnAlignRight.setColorFilter(Color.parseColor("#7A7A7A"));
    // The controls are filled before the listeners are attached, so setting progress here does not
    // call onProgressChanged and push the values back to the presenter.
    updateControls(ItemUtils.getSelectedTextItem());
    mShadowSeekBar.setOnSeekBarChangeListener(this);
    mDegreeSeekBar.setOnSeekBarChangeListener(this);
    mCharacterSeekBar.setOnSeekBarChangeListener(this);
    mLineSeekBar.setOnSeekBarChangeListener(this);
  }

  private void updateControls(TextItem textItem) {
    int i = Build.VERSION.SDK_INT;
    // The letter-spacing row is shown even when no item is selected; in that case the other
    // controls keep whatever values they had.
    ViewHelper.setVisibleOrGone(mCharacterContainer, true);
    if (textItem != null) {

      ViewHelper.updateAlignmentSelection(mTextAlignLayout, textItem.getAlignment());
      ViewHelper.updateTabSelection(mTextCaseLayout, textItem.getTextCaseType());
      // Each bar and its label get the same value, e.g. a shadow progress of 40 sets the bar to 40
      // and the label to "40".
      int shadow = textItem.getShadowProgress();
      mShadowSeekBar.setProgress(shadow);
      mShadowSeekBarText.setText(String.valueOf(shadow));
      int degree = textItem.getDegreeProgress();
      mDegreeSeekBar.setProgress(degree);
      mDegreeSeekBarText.setText(String.valueOf(degree));
      int spacing = textItem.getLetterSpacingProgress();
      mCharacterSeekBar.setProgress(spacing);
      mCharacterSeekBarText.setText(String.valueOf(spacing));
      int spacingMult = textItem.getSpacingMultProgress();
      mLineSeekBar.setProgress(spacingMult);
      mLineSeekBarText.setText(String.valueOf(spacingMult));
    }
  }

  /**
   * Refreshes the controls for the given item and ignores null.
   */
  public void updateForItem(TextItem textItem) {
    if (textItem != null) {
      updateControls(textItem);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Undoes the touch enabling done in onViewCreated.
    mItemView.setTouchEnabled(false);
    if (mShadowSeekBar != null) {
      mShadowSeekBar.setOnSeekBarChangeListener(null);
      mDegreeSeekBar.setOnSeekBarChangeListener(null);
      mCharacterSeekBar.setOnSeekBarChangeListener(null);
      mLineSeekBar.setOnSeekBarChangeListener(null);
    }
  }

  public void onClick(View view) {
    TextItem textItem = ItemUtils.getSelectedTextItem();
    // instanceof also rejects null, so with no selected text item a tap changes nothing and skips
    // the redraw.
    if (!(textItem instanceof TextItem)) {
      return;
    }
    switch (view.getId()) {
      // In Layout terms ALIGN_NORMAL and ALIGN_OPPOSITE are the leading and trailing edges, so
      // they mean left and right only for left-to-right text.
      case R.id.ek:
        ViewHelper.updateAlignmentSelection(mTextAlignLayout, Layout.Alignment.ALIGN_NORMAL);
        textItem.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        break;
      case R.id.el:
        ViewHelper.updateAlignmentSelection(mTextAlignLayout, Layout.Alignment.ALIGN_CENTER);
        textItem.setAlignment(Layout.Alignment.ALIGN_CENTER);
        break;
      case R.id.em:
        ViewHelper.updateAlignmentSelection(mTextAlignLayout, Layout.Alignment.ALIGN_OPPOSITE);
        textItem.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
        break;
      // The case types 3, 4, 1 and 2 go unchanged to both the tab selector and the item; an id not
      // listed changes nothing but still reaches the redraw.
      case R.id.wr:
        ViewHelper.updateTabSelection(mTextCaseLayout, 3);
        textItem.setTextCaseType(3);
        break;
      case R.id.wt:
        ViewHelper.updateTabSelection(mTextCaseLayout, 4);
        textItem.setTextCaseType(4);
        break;
      case R.id.wu:
        ViewHelper.updateTabSelection(mTextCaseLayout, 1);
        textItem.setTextCaseType(1);
        break;
      case R.id.wv:
        ViewHelper.updateTabSelection(mTextCaseLayout, 2);
        textItem.setTextCaseType(2);
        break;
    }
    refresh(1);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Only the label of the bar that moved is updated.
    switch (seekBar.getId()) {
      case R.id.h5:
        ViewHelper.setTextIfNotEmpty(mCharacterSeekBarText, String.valueOf(progress));
        break;
      case R.id.ic:
        ViewHelper.setTextIfNotEmpty(mDegreeSeekBarText, String.valueOf(progress));
        break;
      case R.id.nz:
        ViewHelper.setTextIfNotEmpty(mLineSeekBarText, String.valueOf(progress));
        break;
      case R.id.th:
        ViewHelper.setTextIfNotEmpty(mShadowSeekBarText, String.valueOf(progress));
        break;
    }
    // The presenter receives every change, including progress set from code, because fromUser is
    // not checked.
    this.mPresenter.applyProgress(seekBar.getId(), progress);
  }

  @Override
  public void refresh(int flag) {
    // The flag is ignored; every refresh redraws the whole item view.
    mItemView.invalidate();
  }

  /**
   * Required by the listener interface and left empty, so values are applied continuously while
   * the user drags rather than when the drag ends.
   */
  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {}

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {}
}
