/*
 * Binds the fragment's mRvLight field to the RecyclerView R.id.rj inside the given root view.
 * unbind nulls both the field and the target, so a second unbind throws IllegalStateException.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ImageLightFxFragment_ViewBinding implements Unbinder {
  private ImageLightFxFragment target;

  public ImageLightFxFragment_ViewBinding(ImageLightFxFragment target, View source) {
    this.target = target;

    target.mRvLight = Utils.findRequiredViewAsType(source, R.id.rj,
        "field 'mRvLight'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ImageLightFxFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvLight = null;
  }
}
