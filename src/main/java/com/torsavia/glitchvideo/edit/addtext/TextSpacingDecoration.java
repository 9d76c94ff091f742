/*
 * Row version of the edge decoration: pads the first clip view on the left and the last on the
 * right by edgeSpacing. The count is read from the live clip list on each call, so a row built
 * empty still pads correctly after clips are added. A single clip gets both paddings.
 */
package com.torsavia.glitchvideo.edit.addtext;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class TextSpacingDecoration extends RecyclerView.ItemDecoration {
    private List<TextClip> items;
    private int edgeSpacing;
    private int itemCount;

    public TextSpacingDecoration(int edgeSpacing, List<TextClip> items) {
        this.items = items;
        this.edgeSpacing = edgeSpacing;

        this.itemCount = items.size();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (items == null) {
            return;
        }
        try {
            // A view with no adapter position gives −1, which makes get throw; the exception is
            // logged and the offsets are left as they were.
            int position = parent.getChildAdapterPosition(view);
            itemCount = items.size();
            TextClip item = items.get(position);
            if (position == 0) {
                outRect.left = edgeSpacing;
                outRect.right = (1 == itemCount) ? edgeSpacing : 0;
            } else if (position == itemCount - 1) {
                outRect.left = 0;
                outRect.right = edgeSpacing;
            } else {
                outRect.left = 0;
                outRect.right = 0;
            }


        } catch (Exception e) {
            e.printStackTrace();

        }

    }


}
