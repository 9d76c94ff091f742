/*
 * Lets the user browse device folders for font files, starting at the saved "ImportFontDirPath"
 * folder or, if none is saved, the external storage root. loadFiles lists a folder on a background
 * thread and posts the result to a main-thread Handler. The Handler drops any result whose scan
 * number is not the latest. Tapping a folder makes it currentPath and reloads the list, while
 * tapping a font file hands its path to FileSelectorActivity. navigateUp climbs to the parent
 * folder until it reaches the storage root, and from there it removes this fragment instead.
 */
package com.jalralin.collagemaker.fragment.commonfragment;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalralin.collagemaker.activity.FileSelectorActivity;
import com.jalralin.collagemaker.appdata.ResourceInfo;
import com.jalralin.collagemaker.appdata.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import unnamed.StringUtils;
import unnamed.FileUtils;
import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Acts as its own pull-to-refresh listener, so a swipe on refreshLayout rescans currentPath.
 */
public class FileExplorerFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Folder being shown. It is changed by tapping a folder or by navigateUp, and the worker
     * thread reads it when it starts, not when loadFiles is called.
     */
    private String currentPath;
    private Handler handler;
    private Toolbar toolbar;
    private FileAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Latest accepted listing, shared by the Handler, which replaces it, and the adapter, which
     * reads it. It stays null until the first scan result arrives.
     */
    private List<ResourceInfo> fileList;
    /**
     * Set only between onViewCreated and onDestroyView, so the Handler touches the toolbar and
     * adapter only while the view exists.
     */
    private boolean viewReady;
    /**
     * Counter raised by each loadFiles call. A posted result is used only if it carries the
     * current value.
     */
    private int scanId;

    private class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        @Override
        public int getItemCount() {
            return fileList != null ? fileList.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = StringUtils.inflate(parent, R.layout.d8, parent, false);
            return new FileViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
            ResourceInfo itemData = fileList.get(position);
            FileViewHolder holder = (FileViewHolder) h;
            holder.titleView.setText(itemData.displayName);
            // isPro is set for folders. Plain entries show no subtitle, and the icon depends on
            // whether isDownloaded marked them as font files.
            if (!itemData.isPro) {
                holder.subtitleView.setVisibility(View.GONE);
                holder.iconView.setImageResource(itemData.isDownloaded ? R.drawable.eu : R.drawable.fz);
            } else {
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.drawable.es);

                holder.subtitleView.setText("");
                // After the second scan pass, isNew is still true only for a folder whose listing
                // was null or empty. Such a folder shows the cm string instead of counts.
                if (itemData.isNew) {
                    holder.subtitleView.setText(R.string.cm);
                } else {
                    // Summary of the folder: number of subfolders and of font files
                    StringBuilder sbInfo = new StringBuilder();
                    // position holds the subfolder count and groupId the font count, each using
                    // the singular string when it is exactly 1. For example, 2 subfolders and 1
                    // font give cf(2) + ", " + cc(1).
                    if (itemData.position > 0) {
                        sbInfo.append(getString(
                            itemData.position == 1 ? R.string.ce : R.string.cf,
                            itemData.position));
                    }
                    if (itemData.groupId > 0) {
                        if (sbInfo.length() > 0) {
                            sbInfo.append(", ");
                        }
                        sbInfo.append(getString(
                            itemData.groupId == 1 ? R.string.cc : R.string.cd,
                            itemData.groupId));
                    }
                    // A folder with neither subfolders nor fonts still gets a subtitle, the
                    // font-count string with 0.
                    if (sbInfo.length() == 0 && itemData.groupId == 0) {
                        sbInfo.append(getString(R.string.cc, 0));
                    }
                    holder.subtitleView.setText(sbInfo);
                }
            }
            // The bound item rides on the row view as its tag, so one shared listener can serve
            // every row.
            holder.itemView.setTag(itemData);
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The click can arrive after the fragment has been detached, when getActivity would no
            // longer give a usable host.
            if (!isAdded()) {
                return;
            }
            final Object tag = v.getTag();
            if (tag instanceof ResourceInfo) {
                ResourceInfo item = (ResourceInfo) tag;
                // Folders are opened in place. Only entries marked isDownloaded (font files) are
                // returned to the activity, and other entries do nothing.
                if (item.isPro) {
                    currentPath = item.filePath;
                    loadFiles();
                } else if (item.isDownloaded) {
                    ((FileSelectorActivity) getActivity()).returnFontPath(item.filePath);
                }
            }
        }
    }

    private static class FileViewHolder extends RecyclerView.ViewHolder {

        final TextView titleView;
        final TextView subtitleView;
        final ImageView iconView;

        FileViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.p6);
            subtitleView = itemView.findViewById(R.id.i1);
            iconView = itemView.findViewById(R.id.icon);
        }
    }

    private void loadFiles() {
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        // The number is captured before the thread starts, so every message from this scan carries
        // it in arg1.
        final int scan = ++scanId;
        new Thread(() -> {
            String path = currentPath;
            if (path == null) {
                return;
            }
            // Keeps non-hidden folders and files whose names FileUtils.isFontFile accepts. Hidden
            // folders (names starting with ".") are skipped.
            File[] files = new File(path).listFiles(pathname -> {
                if (pathname.isDirectory()) {
                    return !pathname.getName().startsWith(".");
                }
                return FileUtils.isFontFile(pathname.getName());
            });
            // listFiles gives null when the path cannot be listed. An empty list is then posted so
            // the spinner stops and the list clears.
            if (files == null) {
                handler.obtainMessage(0, scan, 0, new ArrayList<>(0)).sendToTarget();
                return;
            }
            List<ResourceInfo> fileList = new ArrayList<>(files.length);
            boolean hasDirectory = false;
            for (File file : files) {
                if (file.exists()) {
                    ResourceInfo item = new ResourceInfo();
                    item.filePath = file.getAbsolutePath();
                    item.displayName = file.getName();
                    item.isPro = file.isDirectory();
                    if (item.isPro) {
                        hasDirectory = true;
                    } else if (FileUtils.isFontFile(item.displayName)) {
                        item.isDownloaded = true;
                    }
                    fileList.add(item);
                }
            }
            // Folders first, then by name ignoring case
            Collections.sort(fileList, (o1, o2) -> {
                // Folders sort before files. Within each group, names compare lowercased in the
                // English locale, and exact comparison breaks ties. For example, "Arial.ttf" and
                // "arial.ttf" lowercase to the same name, so "A" (65) before "a" (97) puts
                // Arial.ttf first.
                if (o1.isPro && !o2.isPro) {
                    return -1;
                }
                if (!o1.isPro && o2.isPro) {
                    return 1;
                }
                String name1 = o1.displayName;
                String name2 = o2.displayName;
                if (name1 != null) {
                    name1 = name1.toLowerCase(Locale.ENGLISH);
                }
                if (o2.displayName != null) {
                    name2 = o2.displayName.toLowerCase(Locale.ENGLISH);
                }
                if (!name1.equals(name2)) {
                    return name1.compareTo(name2);
                }
                return o1.displayName != null ? o1.displayName.compareTo(o2.displayName) : -1;
            });
            // The sorted list is posted right away, so entries show before the slower per-folder
            // counting is done.
            handler.obtainMessage(0, scan, 0, fileList).sendToTarget();
            if (hasDirectory) {
                // Second pass: count the subfolders and font files of each folder
                List<ResourceInfo> directoryList = new ArrayList<>(fileList.size());
                for (ResourceInfo resource : fileList) {
                    directoryList.add(resource);
                    if (resource.isPro) {
                        // Counts are reset before each folder is listed, so isNew stays true when
                        // the folder cannot be read or is empty.
                        resource.isNew = true;
                        resource.position = 0;
                        resource.groupId = 0;

                        File current = new File(resource.filePath);
                        File[] subFiles = current.listFiles();
                        if (subFiles != null && subFiles.length != 0) {
                            resource.isNew = false;
                            for (File subFile : subFiles) {
                                // Hidden entries are not counted. Files count only when they are
                                // fonts, and other files are ignored.
                                if (!subFile.getName().startsWith(".") && subFile.exists()) {
                                    if (subFile.isDirectory()) {
                                        resource.position++;
                                    } else if (FileUtils.isFontFile(subFile.getName())) {
                                        resource.groupId++;
                                    }
                                }
                            }
                        }
                    }
                }
                // A second message with the same scan number replaces the list with the same
                // items, now carrying their counts. It is skipped when no folders were found.
                handler.obtainMessage(0, scan, 0, directoryList).sendToTarget();
            }
        }).start();
    }

    public boolean navigateUp() {
        // Climbing stops at the external storage root, compared ignoring case. An empty or null
        // path also counts as being at the top.
        boolean canNav = !TextUtils.isEmpty(currentPath) && !currentPath.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (canNav) {
            currentPath = new File(currentPath).getParent();
            loadFiles();
        } else {
            // At the top, the toolbar subtitle is cleared and the fragment registered under this
            // class name is removed.
            toolbar.setSubtitle(null);
            final FragmentManager fragmentManager = ((AppCompatActivity) getActivity()).getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(FileExplorerFragment.class.getName());
            if (fragment != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(fragment);
                try {
                    fragmentManager.executePendingTransactions();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } finally {
                    // The removal is committed in finally, so it happens even when flushing
                    // pending transactions throws IllegalStateException.
                    ft.commit();
                }
            }
        }
        // Tells the caller whether the back step stayed inside the folder tree (true) or closed
        // the browser (false).
        return canNav;
    }

    @Override
    public void onDestroyView() {
        // After this, the Handler keeps storing results but stops touching the view, and loadFiles
        // skips the spinner.
        viewReady = false;
        refreshLayout = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The spinner is stopped on pause so it is not left running when the fragment comes back.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public void onRefresh() {
        loadFiles();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved folder takes priority. A missing or empty value falls back to the storage root.
        currentPath = Preferences.getPreferences(getContext()).getString("ImportFontDirPath", null);
        if (TextUtils.isEmpty(currentPath)) {
            currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        // The Handler is bound to the creating thread's looper, so results from the worker thread
        // are applied on that thread. Because scanId and fileList are also changed there, the
        // stale check compares values on the same thread.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (!isAdded()) {
                    return;
                }
                super.handleMessage(msg);
                // Messages from an older scan, or with no list, are ignored, so a slow earlier
                // scan cannot overwrite a newer folder.
                if (msg.obj != null && msg.arg1 == scanId) {
                    fileList = (List<ResourceInfo>) msg.obj;
                    // Without a view, the list is only stored. The adapter reads it once
                    // onViewCreated attaches it.
                    if (viewReady) {
                        toolbar.setSubtitle(currentPath);
                        adapter.notifyDataSetChanged();
                    }
                    if (refreshLayout != null && refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        };
        adapter = new FileAdapter();
        // A scan starts only when no listing is held yet.
        if (fileList == null) {
            loadFiles();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar belongs to the host activity, not this fragment's layout.
        toolbar = getActivity().findViewById(R.id.xt);
        toolbar.setTitle(R.string.j2);
        toolbar.setSubtitle(currentPath);
        toolbar.setSubtitleTextColor(0xFFB2B2B2);

        refreshLayout = view.findViewById(R.id.y);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.g2);

        RecyclerView recyclerView = view.findViewById(R.id.rk);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // Set last, so the Handler sees a ready view only after the toolbar, refreshLayout and
        // adapter are all in place.
        viewReady = true;
    }

    @Override
    protected String getFragmentTag() {
        return "FileExplorerFragment";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.c0;
    }
}
