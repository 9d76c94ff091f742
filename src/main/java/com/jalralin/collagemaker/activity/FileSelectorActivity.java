/*
 * Lets the user pick a .ttf or .otf font file found through the media provider and returns its
 * path to the calling activity. onCreate builds the toolbar, swipe-refresh spinner and list, then
 * calls loadFontFiles. That method queries on a background thread, drops paths inside dot-prefixed
 * folders, and hands the list to the main-thread handler, which replaces fontFiles and refreshes
 * the adapter. When nothing matches, the remembered import directory is reset and an
 * ImportFontFragment is shown. Tapping a row calls returnFontPath, which saves the file's parent
 * directory, sets the result and finishes.
 */
package com.jalralin.collagemaker.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.appdata.FontPathEntity;
import com.jalralin.collagemaker.fragment.commonfragment.ImportFontFragment;

import java.io.File;
import java.util.ArrayList;

import unnamed.Logger2;
import unnamed.ContextWrapperHelper;
import unnamed.StringUtils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class FileSelectorActivity extends BaseActivity
    implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private Toolbar toolbar;
    private SwipeRefreshLayout refreshLayout;
    private ArrayList<FontPathEntity> fontFiles;
    private FontAdapter adapter;
    /**
     * Set by returnFontPath so that a second tap arriving before finish takes effect cannot save
     * the directory or set the result again.
     */
    private boolean finished;

    /**
     * Bound to the looper of the thread that constructs the activity, and receives the loader
     * thread's results through message.obj.
     */
    private Handler handler =
        new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Results that arrive while the activity is closing are dropped, so views being
                // torn down are not touched.
                if (isFinishing()) {
                    return;
                }
                super.handleMessage(msg);
                if (msg.obj != null) {
                    // The whole list reference is swapped and the adapter reads fontFiles on every
                    // call, so a full notifyDataSetChanged is enough. The unchecked cast holds
                    // because obj is only ever the ArrayList sent by loadFontFiles.
                    fontFiles = (ArrayList<FontPathEntity>) msg.obj;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (refreshLayout != null && refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        };

    private void loadFontFiles() {
        // The first load comes from onCreate rather than a swipe, so the spinner is switched on
        // here by hand.
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        new Thread(
                () -> {
                    ArrayList<FontPathEntity> data = new ArrayList<>();
                    String[] projection = {"_id", "_data", "_size"};

                    // The selection matches any path ending in .ttf or .otf. A null cursor just
                    // yields an empty list.
                    Cursor cursor =
                            getContentResolver()
                                    .query(
                                            Uri.parse("content://media/external/file"),
                                            projection,
                                            "_data like \"%.ttf\" or _data like \"%.otf\"",
                                            null,
                                            null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int idIndex = cursor.getColumnIndex("_id");
                            int pathIndex = cursor.getColumnIndex("_data");
                            int sizeIndex = cursor.getColumnIndex("_size");
                            do {
                                cursor.getString(idIndex);
                                String filePath = cursor.getString(pathIndex);
                                cursor.getString(sizeIndex);
                                // Skip empty paths and files inside hidden folders
                                boolean isValid = false;
                                if (!TextUtils.isEmpty(filePath)) {
                                    isValid = true;
                                    // A path such as "/sdcard/.cache/a.ttf" splits into "",
                                    // "sdcard", ".cache" and "a.ttf". The ".cache" segment rejects
                                    // it, and a file whose own name starts with a dot is rejected
                                    // the same way.
                                    for (String s : filePath.split(File.separator)) {
                                        if (s.startsWith(".")) {
                                            isValid = false;
                                            break;
                                        }
                                    }
                                }
                                if (!isValid) {
                                    // Inside a do-while, continue jumps to the moveToNext
                                    // condition, so skipped rows still advance the cursor.
                                    continue;
                                }
                                // "/sdcard/Fonts/Roboto.ttf" gives "Roboto.ttf". A path with no
                                // "/" has lastIndexOf -1 and is kept whole.
                                String fileName =
                                        filePath.substring(filePath.lastIndexOf("/") + 1);
                                FontPathEntity entity = new FontPathEntity();
                                entity.path = filePath;
                                entity.name = fileName;
                                data.add(entity);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                    Logger2.log("FileSelectorActivity", StringUtils.newBuilder("data = ").append(data.toString()).toString());
                    if (data.isEmpty()) {
                        // With no fonts found, the remembered import directory is cleared before
                        // the import fragment is offered.
                        Preferences.getPreferences(this).edit().putString("ImportFontDirPath", null).apply();
                        // Posted instead of sent as a message, so fontFiles keeps whatever list it
                        // last held.
                        handler.post(
                                () -> {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    if (refreshLayout != null && refreshLayout.isRefreshing()) {
                                        refreshLayout.setRefreshing(false);
                                    }
                                    // The tag lookup stops repeated refreshes from stacking
                                    // several import fragments.
                                    if (getSupportFragmentManager().findFragmentByTag(ImportFontFragment.class.getName()) == null) {
                                        showFontFragment();
                                    }
                                });
                    } else {
                        // The message code is ignored, and the handler acts only on the non-null
                        // obj.
                        handler.obtainMessage(0, data).sendToTarget();
                    }
                })
            .start();
    }

    /**
     * Caches the row's title, path and icon views so binding does no lookups.
     */
    private static class FontViewHolder extends RecyclerView.ViewHolder {

        final TextView titleView;
        final TextView pathView;
        final ImageView iconView;

        FontViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.p6);
            pathView = itemView.findViewById(R.id.i1);
            iconView = itemView.findViewById(R.id.icon);
        }
    }

    /**
     * The class-name tag is the one the loader looks up to avoid adding a duplicate fragment. The
     * same slide animations are used for entering, exiting and back-stack pops.
     */
    private void showFontFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out);
        transaction.add(R.id.kj, new ImportFontFragment(), ImportFontFragment.class.getName());
        transaction.commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextWrapperHelper.wrap(newBase));
    }

    @Override
    protected String getScreenName() {
        return "FileSelectorActivity";
    }

    /**
     * For "/sdcard/Fonts/A.ttf" the stored directory is "/sdcard/Fonts". For "A.ttf" it is "A.ttf"
     * itself, and for null or empty input it is "". The extra always carries the unmodified
     * filePath.
     */
    public void returnFontPath(String filePath) {
        if (finished) {
            return;
        }

        String path;
        if (TextUtils.isEmpty(filePath)) {
            path = "";
        } else {
            path = filePath;
            if (filePath.contains("/")) {
                path = filePath.substring(0, filePath.lastIndexOf("/"));
            }
        }
        Preferences.getPreferences(this).edit().putString("ImportFontDirPath", path).apply();

        finished = true;
        Intent intent = new Intent();
        intent.putExtra("FONT_PATH", filePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        ImportFontFragment prefragment =
                (ImportFontFragment) androidx.core.app.c.a(this, ImportFontFragment.class);
        // With a fragment found, back is ignored when Q0 returns true or when fonts are listed.
        // Only otherwise does the activity finish.
        if (prefragment != null) {
            if (prefragment.Q0()) {
                return;
            }
            if (fontFiles != null && !fontFiles.isEmpty()) {
                return;
            }
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the R.id.f2 view is registered with this listener. It adds the import fragment
        // without the duplicate check the loader performs.
        showFontFragment();
    }

    /**
     * One adapter instance is the click listener for every row and reads the clicked entity from
     * the row's tag.
     */
    private class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        @Override
        public int getItemCount() {
            // Reports zero until the first load delivers a list.
            return fontFiles != null ? fontFiles.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = StringUtils.inflate(
                            viewGroup, R.layout.d8, viewGroup, false);
            return new FontViewHolder(view);
        }

        @Override
        public void onClick(View v) {
            if (isFinishing()) {
                return;
            }
            if (v.getTag() instanceof FontPathEntity) {
                FontPathEntity fontPathEntity = (FontPathEntity) v.getTag();
                returnFontPath(fontPathEntity.path);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            FontPathEntity fontPathEntity = fontFiles.get(i);
            FontViewHolder holder = (FontViewHolder) viewHolder;
            holder.titleView.setText(fontPathEntity.name);
            holder.pathView.setText(fontPathEntity.path);
            holder.iconView.setImageResource(R.drawable.eu);
            // Rebinding a recycled row overwrites this tag, so a click always resolves to the
            // entity currently shown.
            holder.itemView.setTag(fontPathEntity);
            holder.itemView.setOnClickListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a6);
        toolbar = findViewById(R.id.xt);
        toolbar.setTitle(R.string.g5);
        toolbar.setTitleTextColor(getResources().getColor(R.color.am));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.g8);
        toolbar.setNavigationOnClickListener(
                v -> {
                    onBackPressed();
                });
        findViewById(R.id.f2).setOnClickListener(this);

        refreshLayout = findViewById(R.id.y);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.g2);

        RecyclerView mRecyclerView = findViewById(R.id.rk);
        // Orientation 1 is LinearLayoutManager.VERTICAL, and the list is not reversed.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        adapter = new FontAdapter();
        mRecyclerView.setAdapter(adapter);

        loadFontFiles();
    }

    @Override
    public void onRefresh() {
        // The swipe has already started the spinner, so loadFontFiles leaves it as it is and only
        // starts a new query.
        loadFontFiles();
    }
}
