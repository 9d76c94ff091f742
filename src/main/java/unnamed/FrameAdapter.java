/*
 * Adapter for the frame picker, where list position is the pack index plus one because position 0
 * is the empty choice, so every key lookup adds one before selecting or notifying. The selection
 * is a single position, and setting it redraws everything. Download progress lives in two key sets
 * that updateItemState keeps disjoint, redrawing only that pack's tile. Binding reads the
 * downloading set and the disk to pick the icon source and the overlays.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * The frame list: position 0 is "no frame", then one tile per frame pack, tagged with its pack.
 * A locked pack shows a lock and a downloading one a spinner.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.ViewHolder> {
    /**
     * Keys of packs whose download ended (or failed), and of packs downloading now.
     */
    public final Set<String> readyStates = new HashSet<>();
    public final Set<String> downloadingStates = new HashSet<>();

    private final Context context;
    private final List<StickerPackInfo> items;
    private int selectedPosition;

    public FrameAdapter(Context context, List<StickerPackInfo> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Selects the pack of the frame already on the photo, or "no frame" when there is none.
     */
    public void setSourceItem(String key) {
        // An unknown or null key makes indexOfKey return -1, so position 0, the no-frame tile, is
        // selected.
        setSelectedPosition(indexOfKey(key) + 1);
    }

    public void setSelectedKey(String key) {
        // Same mapping as setSourceItem: a key found at index 2 selects position 3.
        setSelectedPosition(indexOfKey(key) + 1);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A full refresh, because both the old and the new selected tiles change their selected
        // state.
        notifyDataSetChanged();
    }

    /**
     * Moves the pack into the given state set and redraws its tile.
     */
    public void updateItemState(String key, Set<String> states) {
        // Removing the key from both sets first keeps it in at most one of them, whichever set is
        // passed in.
        readyStates.remove(key);
        downloadingStates.remove(key);
        states.add(key);
        int index = indexOfKey(key);
        // A key not in the list still changes the sets but redraws nothing.
        if (index >= 0) {
            notifyItemChanged(index + 1);
        }
    }

    private int indexOfKey(String key) {
        // A null key ends the loop at once and returns -1; with duplicate names the first match
        // wins.
        for (int i = 0; key != null && i < items.size(); i++) {
            if (TextUtils.equals(key, items.get(i).name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(StringUtils.inflate(parent, R.layout.frame_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.itemView.setSelected(position == selectedPosition);
        if (position == 0) {
            // Clearing the tag and any pending Glide load keeps a recycled pack tile from showing
            // its old pack, or from having a late image land over the none icon.
            holder.itemView.setTag(null);
            Glide.clear(holder.iconView);
            holder.iconView.setImageResource(R.drawable.frame_none);
            ViewHelper.setVisibleOrGone(holder.lockView, false);
            ViewHelper.setVisibleOrGone(holder.progressView, false);
            return;
        }
        StickerPackInfo pack = items.get(position - 1);
        holder.itemView.setTag(pack);
        // A downloaded pack has its icon on disk; otherwise it comes from the store.
        File icon = new File(StoragePaths.getFramePath(pack.name), ".icon");
        if (icon.exists()) {
            Glide.with(context).load(icon).into(holder.iconView);
        } else {
            Glide.with(context).load(pack.iconUrl).into(holder.iconView);
        }
        // The lock shows only when all three conditions hold; a pack with activeType 0 never shows
        // it.
        boolean locked = !androidx.core.app.c.h(context) && pack.activeType != 0
                && androidx.core.app.c.e(context, pack.name);
        ViewHelper.setVisibleOrGone(holder.lockView, locked);
        // The spinner follows downloadingStates only; readyStates is not read when binding.
        ViewHelper.setVisibleOrGone(holder.progressView, downloadingStates.contains(pack.name));
    }

    @Override
    public int getItemCount() {
        // One extra row for the no-frame tile at position 0.
        return items.size() + 1;
    }

    /**
     * Holds the tile's icon and its two overlay views (R.id.gm and R.id.ly), looked up once per
     * inflated view.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final View lockView;
        final View progressView;

        ViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.icon);
            lockView = view.findViewById(R.id.gm);
            progressView = view.findViewById(R.id.ly);
        }
    }
}
