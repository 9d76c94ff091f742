/*
 * Butter Knife-style binding for ProCelebrateFrament. The constructor finds the required view
 * R.id.fo and gives it a debounced click handler that passes the fragment's mActivity and class to
 * c.d. unbind detaches that handler.
 */
package com.jalralin.collagemaker.fragment.commonfragment;

import android.view.View;

import androidx.core.app.c;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ProCelebrateFrament_ViewBinding implements Unbinder {
  private ProCelebrateFrament target;

  private View closeView;

  public ProCelebrateFrament_ViewBinding(final ProCelebrateFrament target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.fo, "method 'onClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        c.d(target.mActivity, ProCelebrateFrament.class);
      }
    });
  }

  @Override
  public void unbind() {
    // unbind may run only once per binding, because it nulls target and then throws on any second
    // call.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
