/*
 * Binds the sticker fragment's RecyclerView from the layout when constructed and nulls it on
 * unbind. A second unbind throws, because the cleared target marks the binding as already
 * released.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ImageStickerFragment_ViewBinding implements Unbinder {
  private ImageStickerFragment mTarget;

  public ImageStickerFragment_ViewBinding(ImageStickerFragment target, View source) {
    mTarget = target;
    target.mRecyclerView =
        Utils.findRequiredViewAsType(source, R.id.rj, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ImageStickerFragment target = mTarget;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    mTarget = null;

    // No listeners are bound here, so clearing this field is all unbind has to do.
    target.mRecyclerView = null;
  }
}
