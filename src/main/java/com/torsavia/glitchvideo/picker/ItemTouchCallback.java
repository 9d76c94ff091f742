/*
 * Lets the user reorder the selected-items list by long-press dragging, with swiping turned off.
 * onMove reorders the activity's selectedItems list in place, tells the selected adapter about the
 * move, and then redraws whichever media grid the activity's current tab shows. View holders that
 * implement DragStateListener are told when a drag starts, through onSelectedChanged, and when it
 * ends, through clearView.
 */
package com.torsavia.glitchvideo.picker;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.Collections;

/**
 * Drag reordering of the selected list. The listener must be a PickerActivity.SelectedAdapter,
 * since onMove() casts it.
 */
public class ItemTouchCallback extends androidx.recyclerview.widget.ItemTouchHelper.Callback {

    public interface ReorderListener {
    }

    public interface DragStateListener {
        void onDragStarted();

        void onDragEnded();
    }

    private ReorderListener listener;
    private float dragAlpha = 1f;

    ItemTouchCallback(ReorderListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Adapter positions are used directly as indices into selectedItems, so the list and the
        // adapter's rows must stay in the same order.
        int sourcePos = source.getAdapterPosition();
        // A move between holders with different getItemViewType() values is refused.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        int targetPos = target.getAdapterPosition();
        ReorderListener listener = this.listener;

        // The cast makes the listener's type a precondition: any other ReorderListener throws
        // ClassCastException on the first move.
        PickerActivity.SelectedAdapter selected = (PickerActivity.SelectedAdapter) listener;

        // The entry is moved and the ones between shift by one, matching notifyItemMoved: for
        // positions 0 and 3, entries 1 to 3 move up one place.
        Collections.rotate(selected.activity.selectedItems.subList(Math.min(sourcePos, targetPos), Math.max(sourcePos, targetPos) + 1), sourcePos < targetPos ? -1 : 1);
        selected.notifyItemMoved(sourcePos, targetPos);

        // Tab 1 shows imageAdapter and any other tab shows allAdapter. That grid is fully redrawn
        // on each call, and onMove can run many times during a single drag.
        PickerActivity.MediaAdapter ad = selected.activity.currentTab == 1? selected.activity.imageAdapter: selected.activity.allAdapter;
        ad.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!(recyclerView.getLayoutManager() instanceof GridLayoutManager) && recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
        }
        // drag in all four directions, no swipe
        return 983055;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Action state 0 is the idle state, which is sent when a drag ends. Only the other states
        // trigger onDragStarted.
        if (actionState != 0 && viewHolder instanceof DragStateListener) {
            final DragStateListener dragStateListener = (DragStateListener) viewHolder;
            dragStateListener.onDragStarted();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The alpha is reset to dragAlpha, which is 1 and is never changed here, so the item
        // always ends fully opaque whatever the drawing during the drag left.
        viewHolder.itemView.setAlpha(this.dragAlpha);
        if (viewHolder instanceof DragStateListener) {
            final DragStateListener dragStateListener = (DragStateListener) viewHolder;
            dragStateListener.onDragEnded();
        }
    }
}
