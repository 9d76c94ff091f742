/*
 * Wires the text fragment's store and add buttons to its onClick through debouncing listeners and
 * keeps both views so unbind can detach them. unbind clears the target first and throws if it is
 * called a second time.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ImageTextFragment_ViewBinding implements Unbinder {
  private ImageTextFragment mTarget;
  private View mBtnStoreView;
  private View mBtnAddView;

  public ImageTextFragment_ViewBinding(final ImageTextFragment target, View source) {
    this.mTarget = target;
    // Neither button gets a field on the fragment, so the binder's own references are the only
    // ones unbind can clean up.
    View view = Utils.findRequiredView(source, R.id.gd, "method 'onClick'");
    mBtnStoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        // Both buttons share this one handler, which branches on the view id.
        target.onClick(source);
      }
    });

    view = Utils.findRequiredView(source, R.id.ei, "method 'onClick'");
    mBtnAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
  }

  @Override
  public void unbind() {
    ImageTextFragment target = this.mTarget;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      this.mTarget = null;
      this.mBtnStoreView.setOnClickListener(null);
      this.mBtnStoreView = null;

      this.mBtnAddView.setOnClickListener(null);
      this.mBtnAddView = null;
    }
  }
}
