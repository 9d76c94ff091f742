/*
 * Backs a grid view with one folder's MaterialInfo list, which setItems replaces wholesale while
 * resetting the highlight. Each bind reads three pieces of state: the item's type picks a camera
 * tile or a thumbnail, selectedPaths decides the check, and selection decides the activated frame.
 * Every setter does a full refresh, since any of them can change any tile.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalralin.collagemaker.appdata.MaterialInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * The gallery grid of one folder: the camera tile, then its pictures, with a check on the
 * selected ones and a frame on the highlighted one.
 */
public class GroupAdapter extends BaseAdapter {

    private final Context context;
    private final MediaThumbnailLoader loader;
    private final int itemSize;
    private String folderName;
    private List<MaterialInfo> items = new ArrayList<>();
    private final List<String> selectedPaths = new ArrayList<>();
    private int selection = -1;

    public GroupAdapter(Context context, MediaThumbnailLoader loader, int itemSize) {
        this.context = context;
        this.loader = loader;
        this.itemSize = itemSize;
    }

    public void setItems(String folderName, List<MaterialInfo> items) {
        this.folderName = folderName;
        // A null list becomes an empty one, so getCount and getView need no null checks; the list
        // passed in is kept, not copied.
        this.items = items != null ? items : new ArrayList<>();
        // -1 matches no position, so nothing is highlighted in the new folder.
        selection = -1;
        notifyDataSetChanged();
    }

    public String getFolderName() {
        return folderName;
    }

    public List<MaterialInfo> getItems() {
        return items;
    }

    public void setSelection(int position) {
        selection = position;
        notifyDataSetChanged();
    }

    public void setSelectedPaths(Collection<String> paths) {
        selectedPaths.clear();
        // Copied into this adapter's own list, so later changes to the caller's collection do not
        // show until this is called again.
        selectedPaths.addAll(paths);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MaterialInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setItems.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Only a fresh view is inflated and set to itemSize tall; recycled views keep that height.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.gallery_item, parent, false);
            view.getLayoutParams().height = itemSize;
        }
        ImageView thumb = view.findViewById(R.id.gallery_item_thumb);
        View check = view.findViewById(R.id.gallery_item_check);
        MaterialInfo item = items.get(position);
        // The camera tile always hides the check, which also clears one left on a recycled view.
        if (item.getType() == FolderLoader.TYPE_CAMERA) {
            thumb.setImageResource(R.drawable.gallery_camera);
            check.setVisibility(View.GONE);
        } else {
            // The item's name serves both as the thumbnail source and as the key looked up in
            // selectedPaths.
            loader.loadThumbnail(item.getName(), thumb, itemSize, itemSize);
            check.setVisibility(selectedPaths.contains(item.getName()) ? View.VISIBLE : View.GONE);
        }
        // Set on every bind, so a recycled view does not keep an old highlight.
        view.setActivated(position == selection);
        return view;
    }
}
