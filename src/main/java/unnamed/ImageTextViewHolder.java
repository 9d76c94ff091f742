/*
 * RecyclerView row holder that finds its thumbnail image view and label text view once, when it is
 * built from the inflated row view, and exposes them as public fields for binding.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ImageTextViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public TextView label;

    public ImageTextViewHolder(View view) {
        super(view);
        this.thumbnail = view.findViewById(R.id.cb);
        this.label = view.findViewById(R.id.cc);
    }
}
