/*
 * Shows a grid of media items grouped by folder, with a collapsible folder list above it, as an
 * abstract LinearLayout. Each constructor runs initialize, which reads styled attributes, lets the
 * subclass choose the layout in setupViews, inflates it, and hands the result to bindViews. Folder
 * data comes through the EditorSession callback after registerMediaObserver: onFoldersLoaded
 * stores the map and opens a default folder through showFolder, a hook that subclasses fill in.
 * toggleFolders and hideFolders keep the folder panel's visibility, the toggle icon and the
 * FolderToggleListener in step.
 */
package com.jalralin.collagemaker.gallery.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.c;

import com.jalralin.collagemaker.appdata.MaterialInfo;
import com.jalralin.collagemaker.appdata.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import unnamed.AppFlags;
import unnamed.EditorSession;
import unnamed.FolderLoader;
import unnamed.FolderToggleListener;
import unnamed.GroupAdapter;
import unnamed.MediaThumbnailLoader;
import unnamed.ViewHelper;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public abstract class GalleryBaseGroupView extends LinearLayout implements
        GalleryViewCallback, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        View.OnClickListener, FolderLoader.SessionCallback {
    /**
     * Maps a folder name to the items the adapter held when the user switched away from that
     * folder; its keys mark folders in the panel when it opens.
     */
    protected Map<String, List<MaterialInfo>> recentFolders = new HashMap<>();
    protected MediaFoldersView folderView;
    protected View loadingView;
    protected TextView titleView;
    protected ImageView toggleIcon;
    protected GridView gridView;
    protected String selectedFolder = "";
    private Animation showAnimation;
    private Animation hideAnimation;
    protected MediaThumbnailLoader mediaLoader;
    protected GroupAdapter groupAdapter;
    /**
     * Stays 0 when no attributes are given; otherwise read from styleable index 1, falling back to
     * 100 pixels.
     */
    protected int itemSize;
    /**
     * setupViews must assign this, because initialize inflates it right afterwards.
     */
    protected int layoutId;
    protected boolean showEnabled = true;
    protected boolean hasLoaded = false;

    protected TreeMap<String, List<MaterialInfo>> folderMap;
    protected ArrayList<String> folderNames = new ArrayList<>();
    protected FolderToggleListener listener;

    public GalleryBaseGroupView(Context context) {
        super(context);
        initialize(context, null);
    }

    public GalleryBaseGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public GalleryBaseGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    @TargetApi(21)
    public GalleryBaseGroupView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }

    protected void initialize(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, com.jalralin.collagemaker.R.styleable.h);
            // Index 1 is the item size and index 3 the show flag; both fall back to defaults when
            // the attribute is absent.
            itemSize = a.getDimensionPixelSize(1, 100);
            showEnabled = a.getBoolean(3, true);
            a.recycle();
        }
        // Runs before inflation so the subclass can set layoutId first.
        setupViews();
        // With a parent and attach-to-root, inflate returns this view, so bindViews searches the
        // whole group.
        View view = inflater.inflate(layoutId, this);
        c.e(context);
        getResources().getDimensionPixelSize(R.dimen.gx);
        boolean flag = AppFlags.settings.enabled;
        context.getResources().getString(R.string.ot);

        mediaLoader = new MediaThumbnailLoader(getContext());

        // If loading fails the animations stay null and are still passed to startAnimationSafely
        // in hideFolders and toggleFolders.
        try {
            showAnimation = AnimationUtils.loadAnimation(context, R.anim.push_down_in_no_alpha);
            hideAnimation = AnimationUtils.loadAnimation(context, R.anim.push_up_out_no_alpha);
        } catch (Exception e) {
            e.printStackTrace();
        }

        bindViews(view);

    }


    protected abstract void setupViews();

    protected abstract void bindViews(View view);

    /**
     * Does nothing until a subclass has created groupAdapter.
     */
    public void setCurrentPosition(int pos) {
        if (groupAdapter != null) {
            groupAdapter.setSelection(pos);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a finger-driven scroll closes the folder panel; flings and idle changes leave it as
        // it is.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            hideFolders();
        }
    }

    @Override
    public void onFolderSelected(String folder) {
        // Needs groupAdapter set; the outgoing folder's items are cached under its name before the
        // new folder replaces them.
        String oldFolder = groupAdapter.getFolderName();
        if (oldFolder != null) {
            recentFolders.put(oldFolder, groupAdapter.getItems());
        }
        toggleIcon.setImageResource(R.drawable.ew);
        // folderMap.get returns null for a name that is not in the map, so showFolder must handle
        // null items.
        showFolder(folder, folderMap.get(folder));

    }

    public void registerMediaObserver() {
        // Cached folders are shown at once, then the callback is registered and a fresh image load
        // starts, which calls onFoldersLoaded again.
        if (EditorSession.hasCachedFolders()) {
            onFoldersLoaded(EditorSession.getCachedFolders());
        }
        EditorSession.get(getContext()).setCallback(this);
        EditorSession.get(getContext()).loadMedia("image/*");
        groupAdapter.notifyDataSetChanged();
    }

    protected void showFolder(String folder, List<MaterialInfo> infos) {
    }

    public void setListener(FolderToggleListener listener) {
        this.listener = listener;
    }

    public void setSelectedFolder(String folder) {
        this.selectedFolder = folder;
    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onFoldersLoaded(TreeMap<String, List<MaterialInfo>> folderMap) {
        this.folderMap = folderMap;
        folderView.setFolders(folderMap);
        folderView.setListener(this);

        if (folderMap.size() > 0) {
            String defaultFolder = Preferences.getPreferences(getContext())
                    .getString("RecentPhotoFolder", null);
            if (TextUtils.isEmpty(defaultFolder)
                    || !folderMap.containsKey(defaultFolder)) {
                defaultFolder = folderMap.firstKey();
            }
            showFolder(defaultFolder, folderMap.get(defaultFolder));
        }
        // Runs whether or not the map is empty.
        ViewHelper.setVisibilityIfChanged(loadingView, View.VISIBLE);
    }

    @Override
    public void onLoadProgress(int percent) {

    }

    @Override
    public void onFolderViewClosed() {
        // Puts back the closed-state icon and tells the listener the panel is closed.
        toggleIcon.setImageResource(R.drawable.ew);
        if (listener != null) {
            listener.onFoldersToggled(false);
        }
    }

    public MediaThumbnailLoader getMediaLoader() {
        return mediaLoader;
    }

    public void hideFolders() {
        // Does nothing when the panel is already hidden, so the listener hears about each close
        // once.
        if (isFoldersShown()) {
            if (toggleIcon != null) {
                toggleIcon.setImageResource(R.drawable.ew);
            }
            ViewHelper.setVisibilityIfChanged(folderView, View.GONE);
            ViewHelper.startAnimationSafely(folderView, hideAnimation);
            if (listener != null) {
                listener.onFoldersToggled(false);
            }
        }
    }

    public boolean isFoldersShown() {
        return ViewHelper.isViewShown(folderView);
    }

    /**
     * Reloads the folders and resumes thumbnail loading, which may have been paused elsewhere.
     */
    public void reload() {
        registerMediaObserver();
        mediaLoader.setPaused(false);
    }

    public void toggleFolders() {
        // Opening swaps to the open-state icon and marks the folders seen in this session before
        // telling the listener.
        if (!isFoldersShown()) {
            ViewHelper.setVisibilityIfChanged(folderView, View.VISIBLE);
            ViewHelper.startAnimationSafely(folderView, showAnimation);
            toggleIcon.setImageResource(R.drawable.ex);
            folderView.setSelectedFolders(recentFolders.keySet());
            if (listener != null) {
                listener.onFoldersToggled(true);
            }
        } else {
            // Closing sets the icon here and again in hideFolders, which also hides the panel and
            // notifies the listener.
            toggleIcon.setImageResource(R.drawable.ew);
            hideFolders();
        }
    }

}
