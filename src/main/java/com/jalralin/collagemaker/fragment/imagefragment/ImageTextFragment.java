/*
 * Text tool screen shown over the image. Its two buttons, both routed through onClick, either open
 * the text editor (TextFragment) in the kp container or open the font shop (ShopFontFragment) in
 * the kr container. openTextStoreItem opens the same editor and passes the name of a store item to
 * show. Before any fragment is opened, each path checks that this fragment is added to an activity
 * that is not finishing. Leaving the screen clears the item selection and shows the edit layout
 * tools again.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.c;
import androidx.fragment.app.Fragment;

import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;

import unnamed.AppUtils;
import unnamed.ClickThrottle;
import unnamed.ImageTextPresenter;
import unnamed.ImageTextView;
import unnamed.ShopFontFragment;
import unnamed.ViewHelper;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ImageTextFragment extends ImageBaseFragment<ImageTextView, ImageTextPresenter>
    implements ImageTextView {

  @Override
  protected ImageTextPresenter createPresenter() {
    return new ImageTextPresenter();
  }

  @Override
  protected String getFragmentTag() {
    return "ImageTextFragment";
  }

  @Override
  protected int getLayoutId() {
    return R.layout.cb;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Both labels go through capitalizeText before they are shown.
    ViewHelper.capitalizeText((TextView) view.findViewById(R.id.z1), getContext());
    ViewHelper.capitalizeText((TextView) view.findViewById(R.id.z4), getContext());
  }

  @Override
  protected Rect computeMaxDisplaySize(int viewW, int viewH) {
    // As in the sticker screen, the usable area is the whole view minus a fixed gap at the bottom.
    int gap = AppUtils.getDimenPixelSize(R.dimen.g9);
    return new Rect(0, 0, viewW, viewH - gap);
  }

  public void openTextStoreItem(String name) {
    // The selection is cleared before logging and opening, so the editor starts with no item
    // selected.
    ItemUtils.clearSelection();
    ViewHelper.logSelectContent(getContext(), "Click_Image_Text", "clickUse");
    // Nothing opens unless getActivity() is non-null and not finishing and isAdded() holds.
    if (this.getActivity() != null && !this.getActivity().isFinishing() && this.isAdded()) {
      Bundle bundle = new Bundle();
      bundle.putString("STORE_AUTOSHOW_NAME", name);
      c.a(this.mActivity, TextFragment.class, bundle, R.id.kp,
          true, true);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    ItemUtils.clearSelection();
    showEditLayoutTools();
  }

  public void onClick(View view) {
    // A tap that ClickThrottle rejects for this key does nothing at all, not even logging.
    if (!ClickThrottle.isAllowed("sclick:button-click"))
      return;
    switch (view.getId()) {
      case R.id.ei: {
        ItemUtils.clearSelection();
        showEditLayoutTools();
      ViewHelper.logSelectContent(getContext(), "Click_Image_Text", "Add");
      // The log entry is written even when the editor is not opened because the fragment is
      // detached or the activity is finishing.
      if (this.getActivity() == null || this.getActivity().isFinishing() || !this.isAdded())
        break;
      c.a(this.mActivity, TextFragment.class, null, R.id.kp,
          true, true);
        break;
      }
      case R.id.gd: {
      ViewHelper.logSelectContent(getContext(), "Click_Image_Text", "Store");
      if (this.getActivity() == null || this.getActivity().isFinishing() || !this.isAdded())
        break;
      Fragment fragment = new ShopFontFragment();
      Bundle mBundle = new Bundle();
      // The shop opens without its top bar and without the import option.
      mBundle.putBoolean("STORE_SHOW_TOPBAR", false);
      mBundle.putBoolean("SHOW_IMPORT", false);
      fragment.setArguments(mBundle);
      c.a(this.mActivity, fragment, ShopFontFragment.class,
          R.id.kr, true, true);
        break;
      }
    }
  }
}
