/*
 * Finishes a pending initial scroll for AutoLocateHorizontalView after a global layout: it clamps
 * initialPosition, runs the owner's access$1800 callback when runInitialCallback is set, hands g a
 * negative offset of initialPosition times h(), then clears pendingInitialScroll.
 */
package com.torsavia.glitchvideo.utils.widget;

import android.view.ViewTreeObserver;

class AutoLocateLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AutoLocateHorizontalView owner;

    AutoLocateLayoutListener(AutoLocateHorizontalView view) {
        this.owner = view;
    }

    @Override
    public void onGlobalLayout() {
        if (this.owner.pendingInitialScroll) {

            // Keep the initial position inside the item range
            if (this.owner.initialPosition >= this.owner.adapter.a()) {
                // For example, with a() returning 5 and initialPosition 7, the position becomes 4.
                this.owner.initialPosition = (this.owner.adapter.a() - 1);
            }

            if (this.owner.runInitialCallback) {
                AutoLocateHorizontalView.access$1800(this.owner);
            }
            this.owner.layoutManager.g(0, -this.owner.initialPosition * this.owner.itemSizeHelper.h());
            // Clearing the flag makes later layout passes skip this block until something sets it
            // again.
            this.owner.pendingInitialScroll = false;
        }
    }
}
