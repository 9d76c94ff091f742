/*
 * Binds SubscribeProFragment's views. The constructor looks up seven required views in the source
 * view, casting the typed ones, and stores them in the fragment's package-visible fields. The
 * back, buy and details-close views get debounced listeners that all forward to the fragment's
 * onClick, which tells them apart by id. unbind nulls those fields and listeners, and a second
 * call throws.
 */
package com.jalralin.collagemaker.fragment.commonfragment;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class SubscribeProFragment_ViewBinding implements Unbinder {
  private SubscribeProFragment target;

  /**
   * The views that carry listeners are kept so that unbind can detach them.
   */
  private View btnBackView;

  private View buyView;

  private View closeDetailsView;

  public SubscribeProFragment_ViewBinding(final SubscribeProFragment target, View source) {
    this.target = target;

    View view;
    // R.id.ep is both the mBtnBack field and a click target, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.ep, "field 'mBtnBack' and method 'onClick'");
    target.mBtnBack = Utils.castView(view, R.id.ep, "field 'mBtnBack'", AppCompatImageView.class);
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvTip = Utils.findRequiredViewAsType(source, R.id.z6, "field 'mTvTip'", TextView.class);
    target.mProDetails = Utils.findRequiredView(source, R.id.nf, "field 'mProDetails'");
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.zl, "field 'mVideoView'", VideoView.class);
    target.mImage = Utils.findRequiredView(source, R.id.lv, "field 'mImage'");
    target.mTopView = Utils.findRequiredView(source, R.id.xr, "field 'mTopView'");
    target.mTvPriceYearly = Utils.findRequiredViewAsType(source, R.id.yr, "field 'mTvPriceYearly'", TextView.class);
    view = Utils.findRequiredView(source, R.id.y7, "method 'onClick'");
    buyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.io, "method 'onClick'");
    closeDetailsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy lets the fragment fields be cleared after this.target is set to null.
    SubscribeProFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnBack = null;
    target.mTvTip = null;
    target.mProDetails = null;
    target.mVideoView = null;
    target.mImage = null;
    target.mTopView = null;
    target.mTvPriceYearly = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
    buyView.setOnClickListener(null);
    buyView = null;
    closeDetailsView.setOnClickListener(null);
    closeDetailsView = null;
  }
}
