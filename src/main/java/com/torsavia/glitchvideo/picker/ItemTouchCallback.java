package com.torsavia.glitchvideo.picker;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.Collections;

/**
 * Drag reordering of the selected list. The listener must be a PickerActivity.SelectedAdapter,
 * since a() casts it.
 */
public class ItemTouchCallback extends androidx.recyclerview.widget.j.d {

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
    public boolean a(RecyclerView recyclerView, RecyclerView.y source, RecyclerView.y target) {
        int sourcePos = source.c();
        // A move between holders with different d() values is refused.
        if (source.d() != target.d()) {
            return false;
        }

        int targetPos = target.c();
        ReorderListener listener = this.listener;

        PickerActivity.SelectedAdapter selected = (PickerActivity.SelectedAdapter) listener;

        // Collections.swap exchanges only these two entries: for positions 0 and 3, entries 1 and
        // 2 stay put.
        Collections.swap(selected.activity.selectedItems, sourcePos, targetPos);
        selected.a(sourcePos, targetPos);

        // The grid for the current tab is refreshed too: tab 1 uses imageAdapter, any other tab
        // allAdapter.
        MediaAdapter ad = selected.activity.currentTab == 1? selected.activity.imageAdapter: selected.activity.allAdapter;
        ad.c();
        return true;
    }

    @Override
    public void b(RecyclerView.y viewHolder, int i) {

    }

    @Override
    public int c(RecyclerView recyclerView, RecyclerView.y viewHolder) {
        if (!(recyclerView.l() instanceof GridLayoutManager) && recyclerView.l() instanceof StaggeredGridLayoutManager) {
        }
        // drag in all four directions, no swipe
        return 983055;
    }

    @Override
    public boolean e() {
        return false;
    }

    @Override
    public boolean f() {
        return true;
    }

    @Override
    public void a(Canvas c, RecyclerView recyclerView, RecyclerView.y viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void a(RecyclerView.y viewHolder, int actionState) {
        // Any nonzero actionState counts as a drag start for holders implementing
        // DragStateListener.
        if (actionState != 0 && viewHolder instanceof DragStateListener) {
            final DragStateListener dragStateListener = (DragStateListener) viewHolder;
            dragStateListener.onDragStarted();
        }
        super.a(viewHolder, actionState);
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.y viewHolder) {
        super.a(recyclerView, viewHolder);
        // The alpha goes back to dragAlpha, which stays 1 here, before the holder is told the drag
        // ended.
        viewHolder.a.setAlpha(this.dragAlpha);
        if (viewHolder instanceof DragStateListener) {
            final DragStateListener dragStateListener = (DragStateListener) viewHolder;
            dragStateListener.onDragEnded();
        }
    }
}
