/*
 * An empty scroll listener, subclassed anonymously where row callbacks are needed.
 */
package com.torsavia.glitchvideo.edit.addtext;

import androidx.recyclerview.widget.RecyclerView;

class ScrollListener extends RecyclerView.OnScrollListener {

}
