/*
 * Shows one list holding either Uris or FrameConfig stickers. Binding tags each cell with the item
 * itself and loads its image with Glide. A FrameConfig is turned into a local file through its
 * name. A tap handler that reads the tag gets back the raw item, so the tag must stay the item
 * rather than the resolved Uri.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Sticker tiles. Each tile's view carries what was tapped as its tag: the sticker's Uri, or the
 * store sticker (FrameConfig) it shows.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {
    private final Context context;
    /**
     * Typed as Object because the two constructors fill it with different types; bind tells them
     * apart with instanceof.
     */
    private final List<Object> items = new ArrayList<>();

    public StickerAdapter(Context context, List<Uri> stickers) {
        this.context = context;
        items.addAll(stickers);
    }

    public StickerAdapter(Context context, FrameConfig sticker) {
        this.context = context;
        items.add(sticker);
    }

    /**
     * A newly added sticker goes first, as it is stored first.
     */
    public void a(Uri uri) {
        // Inserted at position 0 with notifyItemInserted, so existing cells shift rather than all
        // being rebound.
        items.add(0, uri);
        notifyItemInserted(0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(StringUtils.inflate(parent, R.layout.sticker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Object item = items.get(position);
        holder.itemView.setTag(item);
        Uri uri = item instanceof FrameConfig
                ? Uri.fromFile(new File(androidx.core.app.c.k(((FrameConfig) item).name))) : (Uri) item;
        Glide.with(context).load(uri).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.icon);
        }
    }
}
