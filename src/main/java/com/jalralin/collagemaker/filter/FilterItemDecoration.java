/*
 * Adds space and a divider between groups of a horizontal filter list by comparing each item's
 * group name with its left neighbour's. Beyond the list and the divider switch it keeps no state,
 * so the offsets follow the list's current contents on every layout.
 */
package com.jalralin.collagemaker.filter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import unnamed.DensityUtils;
import unnamed.FilterItem;

/**
 * Parts the groups of a horizontal filter list: the first item of each group after the first gets
 * a gap before it, with a thin divider drawn in the gap unless it is turned off. The list must be
 * the one the adapter shows.
 */
public class FilterItemDecoration extends RecyclerView.ItemDecoration {

    private final List<FilterItem> items;
    private final int gap;
    private final Paint dividerPaint = new Paint();
    private boolean showDivider = true;

    public FilterItemDecoration(Context context, List<FilterItem> items) {
        this.items = items;
        // 8 dp in pixels, used both as the left offset and to centre the divider in it.
        this.gap = DensityUtils.dpToPx(context, 8.0F);
        dividerPaint.setColor(0x4DFFFFFF);
        dividerPaint.setStrokeWidth(DensityUtils.dpToPx(context, 1.0F));
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    private boolean startsGroup(int position) {
        // Covers RecyclerView.NO_POSITION (-1) for a view being removed, the first item, and
        // positions past the end of the list.
        if (items == null || position <= 0 || position >= items.size()) {
            return false;
        }
        // TextUtils.equals treats two null group names as equal, so neighbours with no group are
        // not split.
        return !TextUtils.equals(items.get(position).getGroupName(), items.get(position - 1).getGroupName());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the left side moves, so the gap appears before each new group and nowhere else.
        outRect.set(startsGroup(parent.getChildAdapterPosition(view)) ? gap : 0, 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (!showDivider) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (startsGroup(parent.getChildAdapterPosition(child))) {
                // Centred in the gap, over the middle 60% of the item's height.
                float x = child.getLeft() - gap / 2f;
                float inset = child.getHeight() * 0.2f;
                canvas.drawLine(x, child.getTop() + inset, x, child.getBottom() - inset, dividerPaint);
            }
        }
    }
}
