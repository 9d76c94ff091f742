/*
 * List of media folders shown over the gallery. setFolders turns the folder map into one
 * FolderInfo per folder, in the map's sorted key order. A tap hides the list and reports the
 * folder to the GalleryViewCallback.
 */
package com.jalralin.collagemaker.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.jalralin.collagemaker.appdata.MaterialInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import unnamed.FolderAdapter;
import unnamed.FolderInfo;
import unnamed.MediaThumbnailLoader;

/**
 * The gallery's list of media folders. Picking one closes the list and tells the callback.
 */
public class MediaFoldersView extends ListView {

    private final FolderAdapter adapter;
    private GalleryViewCallback listener;

    public MediaFoldersView(Context context) {
        this(context, null);
    }

    public MediaFoldersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new FolderAdapter(context, new MediaThumbnailLoader(context));
        setAdapter(adapter);
        setOnItemClickListener((parent, view, position, id) -> {
            String path = adapter.getPath(position);
            // Taps do nothing until a listener is set, or when the adapter has no path for the
            // row.
            if (listener != null && path != null) {
                setVisibility(GONE);
                // The folder is reported before the close, so the listener already knows the new
                // folder when it handles the closing.
                listener.onFolderSelected(path);
                listener.onFolderViewClosed();
            }
        });
    }

    public void setListener(GalleryViewCallback listener) {
        this.listener = listener;
    }

    /**
     * Each folder's list starts with the camera entry, so its cover is the entry after it.
     */
    public void setFolders(TreeMap<String, List<MaterialInfo>> folders) {
        List<FolderInfo> infos = new ArrayList<>();
        for (Map.Entry<String, List<MaterialInfo>> entry : folders.entrySet()) {
            List<MaterialInfo> items = entry.getValue();
            // A folder holding only the camera entry, or nothing at all, gets no cover.
            String cover = items.size() > 1 ? items.get(1).getName() : null;
            // The count is the size of the whole list, camera entry included.
            infos.add(new FolderInfo(entry.getKey(), items.size(), cover));
        }
        adapter.setItems(infos);
        adapter.notifyDataSetChanged();
    }

    /**
     * Checks the folders already visited.
     */
    public void setSelectedFolders(Set<String> folders) {
        adapter.updateSelection(folders);
        adapter.notifyDataSetChanged();
    }
}
