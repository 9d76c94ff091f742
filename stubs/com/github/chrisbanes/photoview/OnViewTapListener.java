// Stand-in for PhotoView's OnViewTapListener (com.github.chrisbanes.photoview, a library no
// registry here serves): a tap anywhere on the view, with its position in view coordinates.
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
