/*
 * Binds a list of image paths to thumbnail cells, each with a remove button. Each bound cell asks
 * the MediaThumbnailLoader for a square thumbnail. Remove taps go to SelectedImageListener with
 * the path and its current position. setData only stores the caller's list, so after changing it
 * the caller must call the notify methods itself.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * The strip of selected pictures; each can be taken out again.
 */
public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.Holder> {

    public interface SelectedImageListener {
        void deleteSelectedImage(String path, int position);
    }

    private final Context context;
    private final MediaThumbnailLoader loader;
    private final SelectedImageListener listener;
    private final int thumbSize;
    /**
     * Null until setData is called, and counted as empty until then.
     */
    private List<String> data;

    public SelectedImageAdapter(Context context, MediaThumbnailLoader loader, SelectedImageListener listener) {
        this.context = context;
        this.loader = loader;
        this.listener = listener;
        // This one size is used for both thumbnail sides, so every thumbnail is requested square.
        this.thumbSize = context.getResources().getDimensionPixelSize(R.dimen.j0);
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public List<String> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.selected_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String path = data.get(position);
        loader.loadThumbnail(path, holder.thumb, thumbSize, thumbSize);
        holder.remove.setOnClickListener(v -> {
            // The position is read at tap time, not captured at bind, so a tap stays correct after
            // earlier items are inserted or removed without a rebind. NO_POSITION means the cell
            // is being removed.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && listener != null) {
                // The path is looked up again at that position for the same reason.
                listener.deleteSelectedImage(data.get(pos), pos);
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final View remove;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.selected_image_thumb);
            remove = view.findViewById(R.id.selected_image_remove);
        }
    }
}
