/*
 * Binds ten views from the editor layout by id onto the activity's package-visible fields, and
 * sets them all back to null in unbind. Every lookup is required, so a layout missing any id fails
 * while binding, and the typed lookups also check the view class. unbind may run only once; a
 * second call throws IllegalStateException.
 */
package com.jalralin.collagemaker.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.jalralin.collagemaker.photoproc.graphicsitems.ItemView;
import com.jalralin.collagemaker.widget.EditLayoutView;
import com.jalralin.collagemaker.widget.EditToolsMenuLayout;

import butterknife.internal.Utils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ImageEditActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared in unbind; a null value means the bindings are already
   * gone.
   */
  private ImageEditActivity target;

  public ImageEditActivity_ViewBinding(ImageEditActivity target, View source) {
    this.target = target;

    target.mBtnBack = Utils.findRequiredView(source, R.id.ep, "field 'mBtnBack'");
    target.mBtnSave = Utils.findRequiredView(source, R.id.g6, "field 'mBtnSave'");
    target.mIvSavePro = Utils.findRequiredView(source, R.id.mt, "field 'mIvSavePro'");
    target.mPreviewLayout = Utils.findRequiredViewAsType(source, R.id.p0, "field 'mPreviewLayout'", FrameLayout.class);
    target.mEditToolsMenu = Utils.findRequiredViewAsType(source, R.id.ja, "field 'mEditToolsMenu'", EditToolsMenuLayout.class);
    target.mItemView = Utils.findRequiredViewAsType(source, R.id.ma, "field 'mItemView'", ItemView.class);
    target.mEditLayoutView = Utils.findRequiredViewAsType(source, R.id.j6, "field 'mEditLayoutView'", EditLayoutView.class);
    target.mImgAlignLineV = Utils.findRequiredViewAsType(source, R.id.m2, "field 'mImgAlignLineV'", ImageView.class);
    target.mImgAlignLineH = Utils.findRequiredViewAsType(source, R.id.m1, "field 'mImgAlignLineH'", ImageView.class);
    target.mBottomLayout = Utils.findRequiredViewAsType(source, R.id.e6, "field 'mBottomLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ImageEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later unbind call fails the check above.
    this.target = null;

    target.mBtnBack = null;
    target.mBtnSave = null;
    target.mIvSavePro = null;
    target.mPreviewLayout = null;
    target.mEditToolsMenu = null;
    target.mItemView = null;
    target.mEditLayoutView = null;
    target.mImgAlignLineV = null;
    target.mImgAlignLineH = null;
    target.mBottomLayout = null;
  }
}
