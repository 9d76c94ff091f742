/*
 * Gallery grid of the photo picker, built on GalleryBaseGroupView, that keeps the list of picked
 * paths and reports changes to an ImageSelectorView. Taps go through onItemClick, which opens the
 * camera, picks a single photo, or adds or removes a path depending on galleryMode. Every change
 * to selectedImages is pushed to groupAdapter so the cells show their checks. showFolder and
 * addImagePath work on the folder lists in folderMap, whose first entry is the camera cell.
 */
package com.jalralin.collagemaker.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.jalralin.collagemaker.appdata.MaterialInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.EditorSession;
import unnamed.FolderLoader;
import unnamed.GroupAdapter;
import unnamed.ImageSelectorView;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * The gallery of the photo selection screen. In mode 0 a tap picks one photo; in other modes
 * taps add and take out pictures, up to 18 with those picked before (free count).
 */
public class GalleryMultiSelectGroupView extends GalleryBaseGroupView {

    private static final int MAX_COUNT = 18;

    /**
     * Paths in the order they were picked; a tap never adds a path twice, because a second tap
     * removes it.
     */
    private final ArrayList<String> selectedImages = new ArrayList<>();
    private ImageSelectorView callback;
    /**
     * While true, taps on the grid are ignored.
     */
    private boolean busy;
    /**
     * Pictures counted against MAX_COUNT besides those picked here.
     */
    private int freeCount;
    private int galleryMode;

    public GalleryMultiSelectGroupView(Context context) {
        super(context);
    }

    public GalleryMultiSelectGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setupViews() {
        layoutId = R.layout.gallery_group;
        if (itemSize <= 0) {
            // Four cells per screen width by default, for example 270 pixels on a screen 1080
            // pixels wide.
            itemSize = getResources().getDisplayMetrics().widthPixels / 4;
        }
    }

    @Override
    protected void bindViews(View view) {
        folderView = view.findViewById(R.id.gallery_folders);
        loadingView = view.findViewById(R.id.gallery_grid);
        titleView = view.findViewById(R.id.gallery_title);
        toggleIcon = view.findViewById(R.id.gallery_toggle);
        gridView = view.findViewById(R.id.gallery_grid);
        // The adapter takes itemSize as it stands at this point, so the size must already be set
        // for the cells to use it.
        groupAdapter = new GroupAdapter(getContext(), mediaLoader, itemSize);
        gridView.setAdapter(groupAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(this);
        titleView.setOnClickListener(this);
        toggleIcon.setOnClickListener(this);
    }

    @Override
    protected void showFolder(String folder, List<MaterialInfo> infos) {
        selectedFolder = folder;
        groupAdapter.setItems(folder, infos);
        // The selection is reapplied so picked photos in the new folder show as checked.
        groupAdapter.setSelectedPaths(selectedImages);
        // "/Recent", matched in any letter case, gets a fixed string; other folders show their
        // last path part, so "/sdcard/DCIM/Camera" shows "Camera".
        titleView.setText(folder.equalsIgnoreCase("/Recent") ? getContext().getString(R.string.ot)
                : new File(folder).getName());
        if (callback != null) {
            callback.onFolderSelected(folder);
        }
    }

    @Override
    public void onClick(View v) {
        toggleFolders();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (busy || callback == null || callback.isSelectionLocked()) {
            return;
        }
        MaterialInfo item = groupAdapter.getItem(position);
        // The camera cell starts the camera instead of being picked.
        if (item.getType() == FolderLoader.TYPE_CAMERA) {
            callback.startCamera(position);
            return;
        }
        String path = item.getName();
        // Mode 0 picks one photo straight away and leaves selectedImages unchanged.
        if (galleryMode == 0) {
            callback.selectPhoto(path);
            return;
        }
        // remove returns true when the path was already picked, so a tap on a picked photo unpicks
        // it, and the limit applies only to adding.
        if (!selectedImages.remove(path)) {
            // With freeCount 3, a 16th pick is refused once 15 are picked, since 15 + 3 reaches
            // 18.
            if (selectedImages.size() + freeCount >= MAX_COUNT) {
                return;
            }
            selectedImages.add(path);
        }
        groupAdapter.setSelectedPaths(selectedImages);
        // The callback gets a copy of the list, not selectedImages itself.
        callback.updateSelection(getSelectedImages(), selectedFolder);
    }

    public void setCallback(ImageSelectorView callback) {
        this.callback = callback;
        setListener(callback);
    }

    public void setGalleryMode(int mode) {
        galleryMode = mode;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setScrollPosition(int position) {
        gridView.setSelection(position);
    }

    public int getSelectedImageCount() {
        return selectedImages.size();
    }

    public ArrayList<String> getSelectedImages() {
        // Returns a copy, so callers cannot change the selection behind the adapter.
        return new ArrayList<>(selectedImages);
    }

    public void setSelectedImages(ArrayList<String> images) {
        selectedImages.clear();
        selectedImages.addAll(images);
        groupAdapter.setSelectedPaths(selectedImages);
    }

    public void removeImage(String path, int position) {
        selectedImages.remove(path);
        groupAdapter.setSelectedPaths(selectedImages);
    }

    public void clearSelection() {
        selectedImages.clear();
        groupAdapter.setSelectedPaths(selectedImages);
    }

    /**
     * A new picture (from the camera, say) goes first into "Recent" and into its own folder,
     * right after the camera entry.
     */
    public void addImagePath(String path) {
        if (folderMap == null) {
            return;
        }
        for (String folder : new String[]{"/Recent", new File(path).getParent()}) {
            List<MaterialInfo> items = folderMap.get(folder);
            if (items != null) {
                // Index 1 sits right after the camera entry, and an empty list takes the picture
                // at 0. Folders missing from folderMap are skipped.
                items.add(Math.min(1, items.size()), new MaterialInfo(path, FolderLoader.TYPE_IMAGE));
            }
        }
        groupAdapter.notifyDataSetChanged();
    }

    public void highlightImage(String path) {
        // Searches only the folder shown now; a path not in it changes nothing.
        List<MaterialInfo> items = groupAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (path.equals(items.get(i).getName())) {
                setCurrentPosition(i);
                return;
            }
        }
    }

    public void pause() {
        mediaLoader.setPaused(true);
    }

    public void release() {
        // Clears the session's callback so it no longer points at this view.
        EditorSession.get(getContext()).setCallback(null);
    }
}
