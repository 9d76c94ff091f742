/*
 * Sets each cell's offsets from its adapter position alone, assuming the items fill the columns
 * left to right in order.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal gaps of space pixels in a grid of spanCount columns, the outer edges included: four
 * columns get five gaps across.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int spanCount;

    public GridSpacingDecoration(int space, int spanCount) {
        this.space = space;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // Each column gives up part of its share of the gaps, so all columns stay the same width.
        outRect.left = space - column * space / spanCount;
        outRect.right = (column + 1) * space / spanCount;
        // Only the first row gets a top gap; each row's bottom gap separates it from the next row.
        outRect.top = position < spanCount ? space : 0;
        outRect.bottom = space;
    }
}
