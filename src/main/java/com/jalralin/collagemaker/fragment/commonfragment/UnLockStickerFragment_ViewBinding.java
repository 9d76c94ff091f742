/*
 * Connects the unlock dialog's layout to UnLockStickerFragment: it looks up each view by id,
 * stores it in the fragment's fields, and sends clicks on the watch, pro and close views to the
 * fragment's onClick. unbind reverses this once, setting the fields back to null and removing the
 * listeners.
 */
package com.jalralin.collagemaker.fragment.commonfragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;

import com.jalralin.collagemaker.widget.CircularProgressView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class UnLockStickerFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the binding as cleared.
   */
  private UnLockStickerFragment target;

  /**
   * The clickable views are kept here so unbind can remove their listeners.
   */
  private View viewWatch;

  private View viewJoinPro;

  private View viewClose;

  public UnLockStickerFragment_ViewBinding(final UnLockStickerFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has another type, naming
    // the field in the message.
    target.mTextTitle = Utils.findRequiredViewAsType(source, R.id.z7, "field 'mTextTitle'", TextView.class);
    target.mTextDesc = Utils.findRequiredViewAsType(source, R.id.ya, "field 'mTextDesc'", TextView.class);
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.mm, "field 'mIvIcon'", AppCompatImageView.class);
    target.mIvPro = Utils.findRequiredViewAsType(source, R.id.mq, "field 'mIvPro'", AppCompatImageView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.mn, "field 'mProgress'", CircularProgressView.class);
    target.mIvRetry = Utils.findRequiredViewAsType(source, R.id.mr, "field 'mIvRetry'", ImageView.class);
    // The watch view is both a field and a click target, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.zb, "field 'mBtnWatch' and method 'onClick'");
    target.mBtnWatch = Utils.castView(view, R.id.zb, "field 'mBtnWatch'", TextView.class);
    viewWatch = view;
    // The debouncing listener drops a repeated click that arrives before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.yj, "field 'mBtnJoinPro' and method 'onClick'");
    target.mBtnJoinPro = Utils.castView(view, R.id.yj, "field 'mBtnJoinPro'", TextView.class);
    viewJoinPro = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The close view gets only a click listener and no field, which is why onClick matches it by
    // id alone.
    view = Utils.findRequiredView(source, R.id.md, "method 'onClick'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    UnLockStickerFragment target = this.target;
    // A second call throws, because target was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextTitle = null;
    target.mTextDesc = null;
    target.mIvIcon = null;
    target.mIvPro = null;
    target.mProgress = null;
    target.mIvRetry = null;
    target.mBtnWatch = null;
    target.mBtnJoinPro = null;

    viewWatch.setOnClickListener(null);
    viewWatch = null;
    viewJoinPro.setOnClickListener(null);
    viewJoinPro = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
