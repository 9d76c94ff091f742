/*
 * Connects a fragment's layout to its fields and its click handler. The constructor looks up each
 * required child of the given root view by id, casts it where a type is needed and stores it on
 * the fragment. It also wires eight views so that their clicks reach the fragment's onClickView
 * through a debouncing listener, and keeps those eight views so unbind can detach them later.
 * unbind must run after construction and only once: it drops the fragment reference, nulls every
 * bound field on the fragment and clears each listener.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;

import com.jalralin.collagemaker.widget.CircularProgressView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Holds the fragment and the clickable views between binding and unbind; mTarget also serves as
 * the flag that unbind checks to see whether the binding is still live.
 */
public class ImageRemoveMarkFragment_ViewBinding implements Unbinder {
  private ImageRemoveMarkFragment mTarget;

  /**
   * Kept only so unbind can remove the click listener; the matching fragment field is nulled
   * separately.
   */
  private View mBtnDownView;
  private View mBtnBuyView;
  private View mBtnWatchView;
  private View mBtnRetryView;

  public ImageRemoveMarkFragment_ViewBinding(ImageRemoveMarkFragment target, View source) {
    this.mTarget = target;

    View view;
    // findRequiredView throws an exception that quotes this description if R.id.f3 is missing from
    // the layout, so a missing id is reported when the fragment binds rather than showing up later
    // as a null field.
    view = Utils.findRequiredView(source, R.id.f3, "field 'mBtnDown' and method 'onClickView'");
    // castView checks that the view is an AppCompatImageView before it is assigned to the typed
    // field.
    target.mBtnDown = Utils.castView(view, R.id.f3, "field 'mBtnDown'", AppCompatImageView.class);
    mBtnDownView = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a rapid double tap reaches onClickView once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        // Every bound button calls the same onClickView and passes the clicked view, which is how
        // the handler can tell the buttons apart.
        target.onClickView(source);
      }
    });


    view = Utils.findRequiredView(source, R.id.g0, "field 'mBtnBuy' and method 'onClickView'");
    target.mBtnBuy = Utils.castView(view, R.id.g0, "field 'mBtnBuy'", Button.class);
    mBtnBuyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClickView(source);
      }
    });


    view = Utils.findRequiredView(source, R.id.g1, "field 'mBtnWatch' and method 'onClickView'");
    target.mBtnWatch = Utils.castView(view, R.id.g1, "field 'mBtnWatch'", Button.class);
    mBtnWatchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClickView(source);
      }
    });


    // These views are display-only: each is looked up and type-checked in one call and gets no
    // listener, so unbind only has to null the field.
    target.mIvLoading = Utils.findRequiredViewAsType(source, R.id.mm, "field 'mIvLoading'", AppCompatImageView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.hc, "field 'mProgress'", CircularProgressView.class);
    target.mLayoutIcon = Utils.findRequiredViewAsType(source, R.id.n7, "field 'mLayoutIcon'", FrameLayout.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.z7, "field 'mTvTitle'", TextView.class);
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.ya, "field 'mTvDesc'", TextView.class);

    view = Utils.findRequiredView(source, R.id.yv, "field 'mBtnRetry' and method 'onClickView'");
    target.mBtnRetry = Utils.castView(view, R.id.yv, "field 'mBtnRetry'", TextView.class);
    mBtnRetryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClickView(source);
      }
    });


 target.mLayoutLoadingRetry = Utils.findRequiredViewAsType(source, R.id.n8, "field 'mLayoutLoadingRetry'", LinearLayout.class);
  // No class is passed here, so mLayoutPro is bound as a plain View; mProDetails below is bound
  // the same way.
  target.mLayoutPro = Utils.findRequiredView(source, R.id.ne, "field 'mLayoutPro'");
  target.mTvTip = Utils.findRequiredViewAsType(source, R.id.z6, "field 'mTvTip'", TextView.class);
  target.mTvPriceYearly = Utils.findRequiredViewAsType(source, R.id.yr, "field 'mTvPriceYearly'", TextView.class);
  target.mProDetails = Utils.findRequiredView(source, R.id.nf, "field 'mProDetails'");


  // These views are bound only for clicks and have no field on the fragment, so the mOnClickView
  // fields in this binder are their only references.
  view = Utils.findRequiredView(source, R.id.u5, "method 'onClickView'");
  mOnClickView1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClickView(source);
      }
    });


    view = Utils.findRequiredView(source, R.id.fr, "method 'onClickView'");
    mOnClickView2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClickView(source);
      }
    });


    view = Utils.findRequiredView(source, R.id.fs, "method 'onClickView'");
    mOnClickView3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClickView(source);
      }
    });


    view = Utils.findRequiredView(source, R.id.io, "method 'onClickView'");
    mOnClickView4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClickView(source);
      }
    });
  }

  /**
   * Declared after the constructor but assigned inside it, so all four are non-null once
   * construction finishes; unbind relies on this.
   */
  private View mOnClickView1;
  private View mOnClickView2;
  private View mOnClickView3;
  private View mOnClickView4;

  @Override
  public void unbind() {
    // A null target means unbind has already run, so a second call throws instead of silently
    // doing nothing.
    ImageRemoveMarkFragment target = this.mTarget;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      // Cleared before anything else, so the binder counts as cleared from this point on.
      this.mTarget = null;
      // Nulling the fragment's view fields lets the old view tree be freed while the fragment
      // object itself stays alive.
      target.mBtnDown = null;

      target.mBtnBuy = null;

      target.mBtnWatch = null;

      target.mIvLoading = null;

      target.mProgress = null;

      target.mLayoutIcon = null;

      target.mTvTitle = null;

      target.mTvDesc = null;

      target.mBtnRetry = null;

      target.mLayoutLoadingRetry = null;

      target.mLayoutPro = null;

      target.mTvTip = null;

      target.mTvPriceYearly = null;

      target.mProDetails = null;

      // The anonymous listeners capture the fragment, so removing them also drops the views' hold
      // on it.
      this.mBtnDownView.setOnClickListener(null);
      this.mBtnDownView = null;

      this.mBtnBuyView.setOnClickListener(null);
      this.mBtnBuyView = null;

      this.mBtnWatchView.setOnClickListener(null);
      this.mBtnWatchView = null;

      this.mBtnRetryView.setOnClickListener(null);
      this.mBtnRetryView = null;

      this.mOnClickView1.setOnClickListener(null);
      this.mOnClickView1 = null;

      this.mOnClickView2.setOnClickListener(null);
      this.mOnClickView2 = null;

      this.mOnClickView3.setOnClickListener(null);
      this.mOnClickView3 = null;

      this.mOnClickView4.setOnClickListener(null);
      this.mOnClickView4 = null;

    }
  }
}
