/*
 * Adds no behaviour to RecyclerView and has only the constructor that takes attributes, so it can
 * be inflated from XML but not created in code with just a Context.
 */
package com.torsavia.glitchvideo.edit.addtext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One text layer row of the text timeline (layout di). TextEditPanel scrolls every row together
 * with the thumbnail strip, and CusConstraintLayout cancels a row's scroll when another starts.
 */
public class CusRecyclerView extends RecyclerView {

    public CusRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
