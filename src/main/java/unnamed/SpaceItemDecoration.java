/*
 * Gives each item offsets along the list's direction; RecyclerView calls getItemOffsets for each
 * child. A vertical LinearLayoutManager gets the offsets on top and bottom; every other case gets
 * them on left and right, swapped under right-to-left layout.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a list laid out by a LinearLayoutManager, along its orientation: space between two
 * items, startEdge before the first item and endEdge after the last. All values are in pixels.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int startEdge;
    private final int endEdge;

    /**
     * 10dp between the items and at both ends.
     */
    public SpaceItemDecoration() {
        // dp10 reads the system display density, so no context is needed.
        this(dp10(), dp10(), dp10());
    }

    public SpaceItemDecoration(int space, int startEdge, int endEdge) {
        this.space = space;
        this.startEdge = startEdge;
        this.endEdge = endEdge;
    }

    private static int dp10() {
        return Math.round(10 * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each item gets space only before it, so each gap between neighbours appears once.
        // Example with the defaults at density 2 and three items: 20 before item 0, 20 before
        // items 1 and 2, and 20 after item 2.
        int position = parent.getChildAdapterPosition(view);
        int before = position == 0 ? startEdge : space;
        // A single item gets both startEdge and endEdge.
        int after = position == state.getItemCount() - 1 ? endEdge : 0;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Layout managers that are not a LinearLayoutManager fall through to horizontal offsets.
        if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.VERTICAL) {
            outRect.set(0, before, 0, after);
        } else if (parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            outRect.set(after, 0, before, 0);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }
}
