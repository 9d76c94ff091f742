/*
 * Pads a horizontal list so that its first item starts edgeSpacing from the left and its last item
 * ends edgeSpacing from the right, letting either end of the strip scroll to the padded position.
 */
package com.torsavia.glitchvideo.edit.addtext;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
    private int edgeSpacing;
    /**
     * The count is fixed at construction, so the decoration has to be replaced when the number of
     * items changes.
     */
    private int itemCount;

    public EdgeSpacingDecoration(int edgeSpacing, int itemCount) {
        this.edgeSpacing = edgeSpacing;
        this.itemCount = itemCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        if (position == 0) {
            // First item
            outRect.left = edgeSpacing;
            // A single item is both first and last, so it gets both paddings.
            outRect.right = (itemCount == 1) ? edgeSpacing : 0;
        } else if (position == itemCount - 1) {
            // Last item
            outRect.left = 0;
            outRect.right = edgeSpacing;
        } else {
            // Middle items
            outRect.left = 0;
            outRect.right = 0;
        }
    }


}
