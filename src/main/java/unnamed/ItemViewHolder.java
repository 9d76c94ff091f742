/*
 * RecyclerView view holder for one list row. It looks up the row's icon, checked name text,
 * checkable marker, preview image, progress bar and overlay once, when the holder is created, so
 * binding code can use the final fields without repeated findViewById calls.
 */
package unnamed;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;
import com.torsavia.glitchvideo.utils.widget.CheckableView;

class ItemViewHolder extends RecyclerView.ViewHolder {

  final ImageView iconView;
  final CheckedTextView nameView;
  final CheckableView checkableView;
  final ImageView previewView;
  final ProgressBar progressBar;
  final View overlayView;

  ItemViewHolder(View itemView) {
    super(itemView);
    // All six lookups go through the same R class. An id absent from the row layout leaves its
    // field null, since findViewById returns null for it.
    iconView = itemView.findViewById(R.id.icon);
    nameView = itemView.findViewById(vhs.vaporwave.glitcheffects.glitchphotoeditor.R.id.p6);
    checkableView = itemView.findViewById(vhs.vaporwave.glitcheffects.glitchphotoeditor.R.id.h9);
    previewView = itemView.findViewById(vhs.vaporwave.glitcheffects.glitchphotoeditor.R.id.j1);
    progressBar = itemView.findViewById(vhs.vaporwave.glitcheffects.glitchphotoeditor.R.id.j3);
    overlayView = itemView.findViewById(vhs.vaporwave.glitcheffects.glitchphotoeditor.R.id.iz);
  }
}
