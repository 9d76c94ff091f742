/*
 * Binds the views of a TextAdjustPanel's layout to its fields and sends clicks on seven image
 * buttons to the panel's one onClick(View) handler. unbind then undoes all of it. The constructor
 * runs once with the panel's root view. unbind may run only once after that, because it nulls the
 * target and throws on a second call. The seven clickable views are also kept in this object's own
 * fields, so unbind can still reach them to remove their listeners after the panel's fields are
 * cleared.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;

import com.jalralin.collagemaker.widget.FontTextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class TextAdjustPanel_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, which is how a repeated unbind call is caught.
   */
  private TextAdjustPanel target;

  /**
   * Held apart from the panel's ImageView field so the listener can be removed after that field is
   * nulled; the six View fields below work the same way.
   */
  private View viewTextCaseNormal;

  private View viewTextCaseUpper;

  private View viewTextCaseFirstUpper;

  private View viewTextCaseLower;

  private View viewBtnAlignLeft;

  private View viewBtnAlignMiddle;

  private View viewBtnAlignRight;

  public TextAdjustPanel_ViewBinding(final TextAdjustPanel target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType looks the id up under source and throws an IllegalStateException
    // naming the quoted field if the view is absent or of another type, so a layout missing any of
    // these ids fails at bind time.
    target.mTextCaseLayout = Utils.findRequiredViewAsType(source, R.id.ws, "field 'mTextCaseLayout'", LinearLayout.class);
    target.mTextAlignLayout = Utils.findRequiredViewAsType(source, R.id.wp, "field 'mTextAlignLayout'", LinearLayout.class);
    // Clickable views are found as a plain View first so one reference can be cast into the typed
    // field, remembered for unbind and given a listener; the quoted text appears in the error if
    // the id is missing.
    view = Utils.findRequiredView(source, R.id.wu, "field 'mTextCaseNormal' and method 'onClick'");
    target.mTextCaseNormal = Utils.castView(view, R.id.wu, "field 'mTextCaseNormal'", ImageView.class);
    viewTextCaseNormal = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // then forwards to the shared onClick, which must tell all seven buttons apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.wv, "field 'mTextCaseUpper' and method 'onClick'");
    target.mTextCaseUpper = Utils.castView(view, R.id.wv, "field 'mTextCaseUpper'", ImageView.class);
    viewTextCaseUpper = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.wr, "field 'mTextCaseFirstUpper' and method 'onClick'");
    target.mTextCaseFirstUpper = Utils.castView(view, R.id.wr, "field 'mTextCaseFirstUpper'", ImageView.class);
    viewTextCaseFirstUpper = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.wt, "field 'mTextCaseLower' and method 'onClick'");
    target.mTextCaseLower = Utils.castView(view, R.id.wt, "field 'mTextCaseLower'", ImageView.class);
    viewTextCaseLower = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ek, "field 'mBtnAlignLeft' and method 'onClick'");
    target.mBtnAlignLeft = Utils.castView(view, R.id.ek, "field 'mBtnAlignLeft'", ImageView.class);
    viewBtnAlignLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.el, "field 'mBtnAlignMiddle' and method 'onClick'");
    target.mBtnAlignMiddle = Utils.castView(view, R.id.el, "field 'mBtnAlignMiddle'", ImageView.class);
    viewBtnAlignMiddle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.em, "field 'mBtnAlignRight' and method 'onClick'");
    target.mBtnAlignRight = Utils.castView(view, R.id.em, "field 'mBtnAlignRight'", ImageView.class);
    viewBtnAlignRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Seek bars, their labels and the character container get no listener here, so unbind only has
    // to null their fields.
    target.mShadowSeekBar = Utils.findRequiredViewAsType(source, R.id.th, "field 'mShadowSeekBar'", SeekBar.class);
    target.mDegreeSeekBar = Utils.findRequiredViewAsType(source, R.id.ic, "field 'mDegreeSeekBar'", SeekBar.class);
    target.mCharacterSeekBar = Utils.findRequiredViewAsType(source, R.id.h5, "field 'mCharacterSeekBar'", SeekBar.class);
    target.mLineSeekBar = Utils.findRequiredViewAsType(source, R.id.nz, "field 'mLineSeekBar'", SeekBar.class);
    target.mShadowSeekBarText = Utils.findRequiredViewAsType(source, R.id.ti, "field 'mShadowSeekBarText'", FontTextView.class);
    target.mDegreeSeekBarText = Utils.findRequiredViewAsType(source, R.id.id, "field 'mDegreeSeekBarText'", FontTextView.class);
    target.mCharacterSeekBarText = Utils.findRequiredViewAsType(source, R.id.h6, "field 'mCharacterSeekBarText'", FontTextView.class);
    target.mLineSeekBarText = Utils.findRequiredViewAsType(source, R.id.o0, "field 'mLineSeekBarText'", FontTextView.class);
    target.mCharacterContainer = Utils.findRequiredViewAsType(source, R.id.h4, "field 'mCharacterContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and this.target is nulled before any work, so a second call
    // hits the guard and throws instead of touching cleared fields.
    TextAdjustPanel target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the panel's fields drops its references into the view tree, so it cannot reach these
    // views after unbinding.
    target.mTextCaseLayout = null;
    target.mTextAlignLayout = null;
    target.mTextCaseNormal = null;
    target.mTextCaseUpper = null;
    target.mTextCaseFirstUpper = null;
    target.mTextCaseLower = null;
    target.mBtnAlignLeft = null;
    target.mBtnAlignMiddle = null;
    target.mBtnAlignRight = null;
    target.mShadowSeekBar = null;
    target.mDegreeSeekBar = null;
    target.mCharacterSeekBar = null;
    target.mLineSeekBar = null;
    target.mShadowSeekBarText = null;
    target.mDegreeSeekBarText = null;
    target.mCharacterSeekBarText = null;
    target.mLineSeekBarText = null;
    target.mCharacterContainer = null;

    // The remembered views still hold listeners that call target.onClick; removing them stops a
    // detached view from sending clicks to the panel after unbinding.
    viewTextCaseNormal.setOnClickListener(null);
    viewTextCaseNormal = null;
    viewTextCaseUpper.setOnClickListener(null);
    viewTextCaseUpper = null;
    viewTextCaseFirstUpper.setOnClickListener(null);
    viewTextCaseFirstUpper = null;
    viewTextCaseLower.setOnClickListener(null);
    viewTextCaseLower = null;
    viewBtnAlignLeft.setOnClickListener(null);
    viewBtnAlignLeft = null;
    viewBtnAlignMiddle.setOnClickListener(null);
    viewBtnAlignMiddle = null;
    viewBtnAlignRight.setOnClickListener(null);
    viewBtnAlignRight = null;
  }
}
