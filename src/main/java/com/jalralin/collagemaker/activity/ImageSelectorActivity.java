/*
 * Shows a photo grid with a folder chooser and keeps a horizontal strip of the chosen photos, then
 * passes the selection to the presenter, which opens the editor or finishes a free-mode pick. The
 * gallery view holds the selection; after each change, the presenter refreshes the strip adapter
 * through updateSelectedList. Two intent extras, FROM_FREE and FREE_COUNT, turn on free mode,
 * where earlier picks count toward the 18-photo cap. A camera capture Uri created in startCamera
 * is saved and restored with the instance state and handed to the presenter when the activity
 * result arrives.
 */
package com.jalralin.collagemaker.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.widget.AnimCircleView;
import com.jalralin.collagemaker.appdata.AppState;
import com.jalralin.collagemaker.appdata.EntryPoint;
import com.jalralin.collagemaker.appdata.FilePathStore;
import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.gallery.ui.GalleryMultiSelectGroupView;

import java.util.ArrayList;

import com.jalralin.collagemaker.appdata.AdConfig;
import unnamed.AppUtils;
import unnamed.DensityUtils;
import unnamed.EditorSession;
import unnamed.FileUtils;
import unnamed.FolderLoader;
import unnamed.FolderToggleListener;
import unnamed.HandlerUtils;
import unnamed.ImageSelectorPresenter;
import unnamed.ImageSelectorView;
import unnamed.Logger2;
import unnamed.PermissionUtils;
import unnamed.SelectedImageAdapter;
import unnamed.SpaceItemDecoration;
import unnamed.Trace;
import unnamed.TypefaceCache;
import unnamed.ViewHelper;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Serves as the selector's MVP view, the gallery's folder-toggle listener, the click handler for
 * its own buttons and the strip adapter's delete listener.
 */
public class ImageSelectorActivity extends BaseMvpActivity<ImageSelectorView, ImageSelectorPresenter> implements ImageSelectorView,
        FolderToggleListener, View.OnClickListener, SelectedImageAdapter.SelectedImageListener {
    AppCompatImageView mSignMoreLessView;

    GalleryMultiSelectGroupView mGalleryView;
    GridView mGridView;
    LinearLayout mMultipleView;

    TextView mBtnSelectedFolder;

    TextView mBtnSelectedHint;

    AppCompatImageView mBtnClear;
    RecyclerView mSelectedRecyclerView;
    TextView mTvSelectedCount;

    FrameLayout mBtnNext;
    TextView mTvNext;

    LinearLayout mBtnChooseFolder;

    AppCompatImageView mBtnBack;

    /**
     * Set by startCamera, stored as a string in onSaveInstanceState, restored in
     * onRestoreInstanceState, and cleared once onActivityResult has passed it on.
     */
    private Uri mImageCaptureUri;
    private SelectedImageAdapter selectedAdapter;
    private ProgressDialog mProgressDialog;

    /**
     * Free mode is read from the intent in onCreate; freeCount is added to the gallery's count
     * wherever a total is reported, e.g. 3 earlier picks plus 2 selected here gives 5.
     */
    private boolean isFromFree = false;
    private int freeCount = 0;

    /**
     * When run, marks the presenter as cancelled before closing the progress dialog.
     */
    private Runnable dismissRunnable = () -> {
        presenter.setCancelled(true);
        dismissProgress();
    };

    /**
     * Acts only when a dialog exists, is showing and the activity is not finishing; nulling the
     * field makes later calls no-ops, and removing the runnable stops a pending timeout from
     * firing after the dialog is gone.
     */
    public void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            HandlerUtils.removeCallbacks(dismissRunnable);
        }
    }

    @Override
    public void showImages(ArrayList<String> images, String defaultFolder) {
        // The folder argument is ignored; the list goes to the strip with position -1 and the flag
        // set to true.
        presenter.updateSelectedList(selectedAdapter, images, -1, true);
    }

    @Override
    public void startCamera(int cameraKey) {
        Logger2.debug(this.getScreenName(), "onStartUpCamera:" + cameraKey);
        mGalleryView.getSelectedImageCount();
        // Kept so onActivityResult can give the presenter the Uri the capture was written to.
        mImageCaptureUri = presenter.createCaptureUri(this);
    }

    @Override
    public void selectPhoto(String path) {
        ViewHelper.logSelectContent(this, "Click_Selector", "Photo");
        // The gallery stays busy while the editor opens.
        mGalleryView.setBusy(true);
        // From Home mode, the mode becomes 1 before the editor opens with it.
        if (AppState.isHomeMode()) {
            AppState.setMode(1);
        }
        presenter.openEditor(this, path, AppState.getMode());
    }

    @Override
    public void onFolderSelected(String path) {
        // A null or empty path returns before the circle, label or Google Photos branch is
        // touched.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // The hint circle shows only while this flag is true (it defaults to true); tapping the
        // circle or the folder chooser stores false, so it stops reappearing.
        if (Preferences.getPreferences(this).getBoolean("enabledShowSelectorAnimCircle", true)) {
            setAnimCircleVisible(true);
        }

        // This pseudo-folder does not change the folder label; the presenter instead gets the
        // total count, with freeCount included in free mode.
        if (path.equalsIgnoreCase("/Google Photos")) {
            int selectedCount = isFromFree ? freeCount + mGalleryView.getSelectedImageCount() : mGalleryView.getSelectedImageCount();
            presenter.openGooglePhotos(this, selectedCount, false);
        } else {
            String folderName = FileUtils.getFolderName(path);
            // Matches "Recent" in any letter case and shows a localized label in its place.
            if (folderName.equalsIgnoreCase("Recent")) {
                folderName = getString(R.string.ot);
            }
            mBtnSelectedFolder.setText(folderName);
            ViewHelper.setVisibleOrGone(mSignMoreLessView, true);
        }
    }

    @Override
    public void addFolder(String newPath) {
        // The new path is added only when fewer than 18 photos are selected and the path is
        // non-empty; otherwise nothing changes. It is scanned, added and highlighted before the
        // selection is set, and the strip is refreshed before the grid reloads.
        ArrayList<String> selectFolderList = mGalleryView.getSelectedImages();
        if (selectFolderList.size() < 18 && !TextUtils.isEmpty(newPath)) {
            selectFolderList.add(newPath);

            FileUtils.scanFile(this, newPath);
            mGalleryView.addImagePath(newPath);
            Preferences.getPreferences(this).edit().putString("RecentPhotoFolder", "/Recent").apply();

            mGalleryView.highlightImage(newPath);
            mGalleryView.setSelectedImages(selectFolderList);
            presenter.updateSelectedList(selectedAdapter, mGalleryView.getSelectedImages(), -1, true);
            mGalleryView.reload();
        }
    }

    @Override
    public void updateSelectedCount(int count) {
        // A count of 3 shows as "(3)"; the clear button is visible only for counts above zero.
        ViewHelper.setTextIfNotEmpty(mTvSelectedCount, "(" + count + ")");
        ViewHelper.setVisibleOrGone(mBtnClear, count > 0);
    }

    /**
     * The animation starts 200 ms after posting, and only when the circle is being shown and
     * exists in the layout.
     */
    protected void setAnimCircleVisible(boolean visble) {
        AnimCircleView animCircleView = findViewById(R.id.hd);
        ViewHelper.setVisibleOrGone(animCircleView, visble);
        if (animCircleView != null && visble) {
            animCircleView.postDelayed(animCircleView::startAnimator, 200);
        }
    }

    @Override
    public void setNextVisible(boolean nextSearchVisble) {
        ViewHelper.setVisibleOrGone(mBtnNext, nextSearchVisble);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Trace.log("ImageGrid:onActivityResult:" + requestCode + ",resultCode=" + resultCode);

        // The Uri is cleared right after use so a later result cannot reuse a stale capture; super
        // runs last.
        presenter.handleActivityResult(this, requestCode, resultCode, data, mImageCaptureUri);
        mImageCaptureUri = null;

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Trace.log("ImageSelector:KeyDown");
        // While the folder list is open, back only closes it and restores the collapsed arrow
        // icon.
        if (mGalleryView.isFoldersShown()) {
            mGalleryView.hideFolders();
            mSignMoreLessView.setImageResource(R.drawable.ew);
            return;
        }

        // In free mode, back clears the session callback, returns result 4097 and slides down, the
        // same exit as the back button.
        if (isFromFree) {
            EditorSession.get(null).setCallback((FolderLoader.SessionCallback) null);
            setResult(4097);
            finish();
            overridePendingTransition(0, R.anim.push_down_out);
            return;
        }
        // The exit helper may consume the press; only when it returns false does the default back
        // handling run.
        if (exitHelper.handleExit(this, true)) {
            Logger2.debug(this.getScreenName(), "ImageSelector onBackPressed exit");
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Unlike onBackPressed, the exit helper's return value is ignored here.
            case R.id.ep:
                ViewHelper.logSelectContent(this, "Click_Selector", "Back");

                if (isFromFree) {
                    EditorSession.get(null).setCallback((FolderLoader.SessionCallback) null);
                    setResult(4097);
                    finish();
                    overridePendingTransition(0, R.anim.push_down_out);
                    return;
                }

                exitHelper.handleExit(this, true);
                break;
            // Next takes the first selected path in normal mode, so it relies on at least one
            // photo being selected. If the presenter returns false, the busy state, the gallery
            // selection and the strip are all reset.
            case R.id.fm:
                ViewHelper.logSelectContent(this, "Click_Selector", "Next");
                mGalleryView.setBusy(true);
                ArrayList<String> selectFolderList = mGalleryView.getSelectedImages();
                if (isFromFree) {
                    if (!presenter.finishFreeSelection(this, selectFolderList)) {
                        mGalleryView.setBusy(false);
                        mGalleryView.clearSelection();
                        presenter.updateSelectedList(selectedAdapter, null, 0, false);
                    }
                } else {
                    if (!presenter.openEditor(this, selectFolderList.get(0), AppState.getMode())) {
                        mGalleryView.setBusy(false);
                        mGalleryView.clearSelection();
                        presenter.updateSelectedList(selectedAdapter, null, 0, false);
                    }
                }
                break;
            // Clear resets the count label, the gallery selection and the strip data, then hides
            // Next.
            case R.id.ey:
                if (mGalleryView != null) {
                    updateSelectedCount(0);
                    mGalleryView.clearSelection();
                    selectedAdapter.setData(null);
                    selectedAdapter.notifyDataSetChanged();
                    ViewHelper.setVisibleOrGone(mBtnNext, false);
                }
                break;

            // Both the folder chooser and the hint circle toggle the folder list. They turn off
            // the circle preference, record the current version code under
            // ShowSelectorAnimCircleVersion and hide the circle.
            case R.id.ex:
            case R.id.hd:
                mGalleryView.toggleFolders();
                Preferences.getPreferences(this).edit()
                        .putBoolean("enabledShowSelectorAnimCircle", false).apply();

                int adVerionCode = DensityUtils.getVersionCode(this);
                Preferences.getPreferences(this).edit()
                        .putInt("ShowSelectorAnimCircleVersion", adVerionCode).apply();

                setAnimCircleVisible(false);
                break;
        }
    }

    @Override
    protected String getScreenName() {
        return "ImageSelectorActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a8;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewHelper.logUserEvent(this, "选图页展示");
        Logger2.debug(this.getScreenName(), "ImageSelectorActivity=" + this);

        // Restores the mode saved in onSaveInstanceState into AppState before the views are set
        // up.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("GlobalMode")) {
                int selectedMode = savedInstanceState.getInt("GlobalMode", 1);
                AppState.setMode(selectedMode);
            }
        }

        if (getIntent() != null) {
            isFromFree = getIntent().getBooleanExtra("FROM_FREE", false);
            freeCount = getIntent().getIntExtra("FREE_COUNT", 0);
        }
        ViewHelper.setVisibleOrGone(mMultipleView, false);
        ViewHelper.setVisibleOrGone(mSignMoreLessView, false);

        ViewHelper.applyMediumTypeface(this, mBtnSelectedFolder);
        ViewHelper.applyMediumTypeface(this, mBtnSelectedHint);

        // With one or fewer earlier picks the hint uses a fixed string; otherwise it shows what is
        // left of 18, e.g. freeCount 5 gives "13". Outside free mode the hint shows the full 18.
        if (isFromFree) {
            if (freeCount <= 1){
                mBtnSelectedHint.setText(R.string.qs);
            } else {
                mBtnSelectedHint.setText(getString(R.string.qr, "" + (18 - freeCount)));
            }
            mTvNext.setText(R.string.qt);
            ViewHelper.setUpperCaseText(mTvNext, this);
            mGalleryView.setFreeCount(freeCount);
        } else {
            ViewHelper.applyAvenirTypeface(this, mTvNext);
            mBtnSelectedHint.setText(getString(R.string.qr, "" + 18));
        }

        ViewHelper.capitalizeText(mBtnSelectedHint, this);

        if (mTvSelectedCount != null) {
            Typeface selectedCountTypeface = TypefaceCache.
                    getTypeface(this, "AvenirLTStd-Black.otf");
            if (selectedCountTypeface != null) {
                mTvSelectedCount.setTypeface(selectedCountTypeface);
            }
        }

        mBtnSelectedHint.setTextDirection(View.TEXT_DIRECTION_LOCALE);

        AnimCircleView animCircleView = findViewById(R.id.hd);
        if (animCircleView != null) {
            animCircleView.setOnClickListener(this);
        }

        if (mBtnClear != null)
            mBtnClear.setOnClickListener(this);

        if (mBtnBack != null)
            mBtnBack.setOnClickListener(this);

        if (mBtnNext != null)
            mBtnNext.setOnClickListener(this);

        if (mBtnChooseFolder != null)
            mBtnChooseFolder.setOnClickListener(this);

        // The strip adapter shares the gallery's media loader, and the strip scrolls sideways.
        mGridView.setPadding(0, 0, 0, 0);

        selectedAdapter = new SelectedImageAdapter(this, mGalleryView.getMediaLoader(), this);
        mSelectedRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mSelectedRecyclerView.setAdapter(selectedAdapter);
        mSelectedRecyclerView.addItemDecoration(new SpaceItemDecoration());

        // Registers this activity for gallery callbacks, then sets gallery mode 0 and scrolls to
        // the top.
        mGalleryView.setCallback(this);
        mGalleryView.setGalleryMode(0);
        mGalleryView.setScrollPosition(0);

        // With the new ad flow, the show time is recorded only outside free mode, when the
        // selector interstitial is enabled and showFullAd(4) or showFullAd(1) returns true.
        // Because of short-circuiting, 1 is tried only when 4 returns false.
        if (AppUtils.isNewFullAdEnabled()) {
            boolean isShowFullAdSelector = (!isFromFree && AdConfig.isSelectorInterstitialEnabled(this)
                    && (PermissionUtils.showFullAd(4, this)
                    || PermissionUtils.showFullAd(1, this)));
            if (isShowFullAdSelector) {
                ViewHelper.logUserEvent(this, "选图页展示全屏成功");
                long showTime = System.currentTimeMillis();
                Preferences.getPreferences(this).edit().putLong("InterstitialSelectorLastShowTime", showTime).apply();
            }
        } else if (!PermissionUtils.showFullAd(4, this) && getIntent() != null && getIntent().getBooleanExtra("FROM_EDIT", false)) {
            if (Preferences.getShowFullAdTag(this) == 0 && AdConfig.getInstance(this).isLoaded()
                    && PermissionUtils.showFullAd(1, this)) {
                Preferences.setShowFullAdTag(this, 1);
            }
        }
    }

    @Override
    public boolean isSelectionLocked() {
        return false;
    }

    @Override
    public int getSelectionMode() {
        return -1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The gallery is released before the presenter is destroyed.
        mGalleryView.release();
        presenter.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGalleryView.pause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mImageCaptureUri = FilePathStore.getCameraUri(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The grid reloads, then the selection is filtered in place. If the size changed, the
        // gallery and strip are rebuilt from the filtered list; the strip data is cleared first so
        // the refresh starts from empty.
        mGalleryView.reload();

        ArrayList<String> selectFolderList = mGalleryView.getSelectedImages();

        int oldSize = selectFolderList.size();
        FileUtils.filterPaths(selectFolderList);
        if (oldSize != selectFolderList.size()) {
            mGalleryView.setSelectedImages(selectFolderList);
            if (selectedAdapter.getData() != null) {
                selectedAdapter.getData().clear();
                selectedAdapter.notifyDataSetChanged();
            }
            presenter.updateSelectedList(selectedAdapter, selectFolderList, -1, true);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // An empty string is stored when no capture is pending.
        FilePathStore.putCameraUri(outState, mImageCaptureUri != null ? mImageCaptureUri.toString() : "");
        outState.putInt("GlobalMode", AppState.getMode());
    }

    @Override
    protected void onStart() {
        super.onStart();
        ViewHelper.logUserFlow(this, EntryPoint.OPEN);
    }

    @Override
    protected ImageSelectorPresenter createPresenter() {
        return new ImageSelectorPresenter();
    }

    @Override
    public int getSelectedCount() {
        // Returns 0 while the gallery is null; in free mode the earlier picks are added in.
        int count = 0;
        if (mGalleryView != null) {
            count = isFromFree ? freeCount + mGalleryView.getSelectedImageCount() : mGalleryView.getSelectedImageCount();
        }
        return count;
    }

    @Override
    public void updateSelection(ArrayList<String> selectList, String sourceTag) {
        presenter.applySelection(selectedAdapter, selectList, sourceTag);
    }

    @Override
    public void deleteSelectedImage(String path, int position) {
        Logger2.debug(this.getScreenName(), "deleteSelectedImage, position=" + position + ", path=" + path);
        // The gallery drops the path first, so the strip is refreshed from the list that no longer
        // holds it, with the removed position passed along.
        mGalleryView.removeImage(path, position);
        presenter.updateSelectedList(selectedAdapter, mGalleryView.getSelectedImages(), position, false);
    }

    @Override
    public void onStatusChanged(String sourceTag) {
    }

    @Override
    public void scrollToPosition(int position) {
        mSelectedRecyclerView.scrollToPosition(position);
    }

    @Override
    public void onFoldersToggled(boolean open) {
        // Open shows the expanded icon and closed the collapsed one, the same icon onBackPressed
        // restores.
        int imgId = open ? R.drawable.ex : R.drawable.ew;
        if (mSignMoreLessView != null) {
            mSignMoreLessView.setImageResource(imgId);
        }
    }
}
