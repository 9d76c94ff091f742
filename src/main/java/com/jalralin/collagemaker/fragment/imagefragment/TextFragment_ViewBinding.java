/*
 * Binds TextFragment's tab buttons and layout views from the inflated layout and routes the five
 * button clicks to TextFragment.onClick. Each required view is looked up by id, cast to the
 * field's type and stored on the fragment; the five click views are also kept here. unbind sets
 * every bound field to null, detaches each click listener, and can run only once per binding.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;

import cn.dreamtobe.kpswitch.widget.KPSwitchFSPanelFrameLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class TextFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind finds it null and throws IllegalStateException.
   */
  private TextFragment mTarget;

  /**
   * The click views are kept only so unbind can detach their listeners.
   */
  private View applyView;
  private View keyboardView;
  private View fontColorView;
  private View fontView;
  private View fontAdjustView;

  /**
   * The field and method names in each message string are used when a view is missing or has
   * another type, so the error names the field that failed.
   */
  public TextFragment_ViewBinding(final TextFragment target, View source) {
    mTarget = target;

    View view;
    view = Utils.findRequiredView(source, R.id.eo, "field 'mBtnApply' and method 'onClick'");
    target.mBtnApply = Utils.castView(view, R.id.eo, "field 'mBtnApply'", AppCompatImageView.class);
    applyView = view;
    // Clicks go through DebouncingOnClickListener. A rapid repeat tap is not meant to reach
    // target.onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.fh, "field 'mBtnKeyboard' and method 'onClick'");
    target.mBtnKeyboard = Utils.castView(view, R.id.fh, "field 'mBtnKeyboard'", AppCompatImageView.class);
    keyboardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.fc, "field 'mBtnFontColor' and method 'onClick'");
    target.mBtnFontColor = Utils.castView(view, R.id.fc, "field 'mBtnFontColor'", AppCompatImageView.class);
    fontColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.fa, "field 'mBtnFont' and method 'onClick'");
    target.mBtnFont = Utils.castView(view, R.id.fa, "field 'mBtnFont'", AppCompatImageView.class);
    fontView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.fb, "field 'mBtnFontAdjust' and method 'onClick'");
    target.mBtnFontAdjust = Utils.castView(view, R.id.fb, "field 'mBtnFontAdjust'", AppCompatImageView.class);
    fontAdjustView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // These views take no clicks, so they are only found and cast.
    target.mTextLayout = Utils.findRequiredViewAsType(source, R.id.x1, "field 'mTextLayout'", ViewGroup.class);
    target.mTextTabLayout = Utils.findRequiredViewAsType(source, R.id.x4, "field 'mTextTabLayout'", ViewGroup.class);
    // e5 is also the container id the fragment passes to c.a for its tab panels.
    target.mBottomChildLayout = Utils.findRequiredViewAsType(source, R.id.e5, "field 'mBottomChildLayout'", KPSwitchFSPanelFrameLayout.class);
    target.mSpace = Utils.findRequiredViewAsType(source,R.id.u5, "field 'mSpace'", Space.class);
    target.mFrameLayoutFont = Utils.findRequiredViewAsType(source, R.id.k_, "field 'mFrameLayoutFont'", FrameLayout.class);
    target.mFrameLayoutColor = Utils.findRequiredViewAsType(source, R.id.kb, "field 'mFrameLayoutColor'", FrameLayout.class);
    target.mFrameLayoutAdjust = Utils.findRequiredViewAsType(source, R.id.ka, "field 'mFrameLayoutAdjust'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    TextFragment target = mTarget;
    // Checked before anything is cleared, so a repeated call changes nothing and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    mTarget = null;

    target.mBtnApply = null;
    target.mBtnKeyboard = null;
    target.mBtnFontColor = null;
    target.mBtnFont = null;
    target.mBtnFontAdjust = null;
    target.mTextLayout = null;
    target.mTextTabLayout = null;
    target.mBottomChildLayout = null;
    target.mSpace = null;
    target.mFrameLayoutFont = null;
    target.mFrameLayoutColor = null;
    target.mFrameLayoutAdjust = null;

    // Listeners are removed before the references are dropped, so a later click no longer reaches
    // the fragment.
    applyView.setOnClickListener(null);
    applyView = null;
    keyboardView.setOnClickListener(null);
    keyboardView = null;
    fontColorView.setOnClickListener(null);
    fontColorView = null;
    fontView.setOnClickListener(null);
    fontView = null;
    fontAdjustView.setOnClickListener(null);
    fontAdjustView = null;
  }
}
