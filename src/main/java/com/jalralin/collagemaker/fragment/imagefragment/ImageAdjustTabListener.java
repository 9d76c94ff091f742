/*
 * Maps the first two tabs of ImageAdjustFragment to tintMode 0 and 1 and leaves tintMode unchanged
 * for any other tab, then refreshes that fragment's tint buttons and UI.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import com.google.android.material.tabs.TabLayout;

class ImageAdjustTabListener implements TabLayout.OnTabSelectedListener {
  final ImageAdjustFragment fragment;

  ImageAdjustTabListener(ImageAdjustFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    int position = tab.getPosition();
    switch (position) {
      case 0:
        fragment.tintMode = 0;
        break;
      case 1:
        fragment.tintMode = 1;
        break;
      default:
        break;
    }
    // The refresh runs on every selection, even when tintMode did not change.
    fragment.refreshTintButtons(false);
    fragment.updateUi();
  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {

  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {

  }
}
