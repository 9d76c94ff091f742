/*
 * Reports single taps on RecyclerView rows. Every touch the RecyclerView sees goes to a
 * GestureDetector, and on a tap the row under it is found. Interception always returns false, so
 * scrolling and the rows' own touch handling carry on unchanged. The constructor registers the
 * listener, so creating a subclass instance is enough to attach it.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports single taps on the items of the RecyclerView given at construction, which it starts
 * listening to at once. The touches still reach the items.
 */
public abstract class ItemClickListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;

    public ItemClickListener(final RecyclerView recyclerView) {
        gestureDetector = new GestureDetector(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // A tap between rows, or below the last one, finds no child and reports
                        // nothing.
                        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                        if (child != null) {
                            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                            // The adapter position can be -1 when the row is being removed or the
                            // data changed before the next layout.
                            onItemClick(holder, holder.getAdapterPosition());
                        }
                        // Returning true tells the detector the tap was handled. The touch itself
                        // still reaches the row, because interception returns false.
                        return true;
                    }
                });
        recyclerView.addOnItemTouchListener(this);
    }

    public abstract void onItemClick(RecyclerView.ViewHolder holder, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
