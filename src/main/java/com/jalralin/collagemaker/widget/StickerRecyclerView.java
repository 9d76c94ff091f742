/*
 * Shows the stickers of a FrameConfig in a four-column grid. When a tapped item is ready, its
 * FrameConfig goes to the activity's ImageStickerFragment to be added. setupAdapter builds the
 * grid once and afterwards only refreshes it.
 */
package com.jalralin.collagemaker.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.fragment.imagefragment.ImageStickerFragment;

import unnamed.CloudStoreManager;
import unnamed.DensityUtils;
import unnamed.FrameConfig;
import unnamed.GridSpacingDecoration;
import unnamed.ItemClickSupport;
import unnamed.StickerAdapter;

public class StickerRecyclerView extends RecyclerView {
    private StickerAdapter adapter;

    public StickerRecyclerView(Context context) {
        super(context);
    }

    /**
     * Only the first call builds the layout manager, decoration and adapter with this config.
     * Later calls only run adapter.notifyDataSetChanged() and do not hand the new config to the adapter.
     */
    public void setupAdapter(FrameConfig config) {

        if (adapter == null) {
            setLayoutManager(new GridLayoutManager(getContext(), 4));
            // Spacing of 10 dp is converted to pixels, and the span count matches the layout
            // manager's 4 columns.
            addItemDecoration(new GridSpacingDecoration(DensityUtils.dpToPx(getContext(), 10.0F), 4));
            adapter = new StickerAdapter(getContext(), config);
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Registered on every setupAdapter call, not only inside the first-call branch.
        ItemClickSupport.addTo(this).setOnItemClickListener((recyclerView, holder, position, v) -> {
            // Taps on views whose tag is not a FrameConfig, or whose sticker is not ready, do
            // nothing.
            if (v.getTag() instanceof FrameConfig) {
                FrameConfig frameConfig = (FrameConfig) v.getTag();
                if (CloudStoreManager.isStickerReady(frameConfig)) {
                    // The context must be an AppCompatActivity or this cast throws
                    // ClassCastException; a null result skips the add.
                    ImageStickerFragment fragment = (ImageStickerFragment) androidx.core.app.c.a((AppCompatActivity) getContext(),
                            ImageStickerFragment.class);
                    if (fragment != null) {
                        fragment.addLocalSticker(frameConfig);
                    }
                }
            }
        });
    }

    public StickerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
