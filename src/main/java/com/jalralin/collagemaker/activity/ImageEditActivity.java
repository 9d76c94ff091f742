/*
 * Runs the single-image editor screen. onCreate finds the image path from saved state or the
 * intent, sizes a bitmap cache from the device memory class and asks the presenter to load the
 * image, with a crop filter when one came along. Gestures from the item canvas and ItemEvent bus
 * events go to the presenter, which calls back through the view methods here to show fragments,
 * progress and align lines. Static AppState flags decide whether Save goes straight to
 * ImageResultActivity or first opens UnlockEffectsFragment. Cropping leaves through
 * cropCurrentItem, and onNewIntent reloads the image when a FROM_CROP intent arrives with a crop
 * filter.
 */
package com.jalralin.collagemaker.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.c;
import androidx.fragment.app.Fragment;

import com.jalralin.collagemaker.advertisement.card.CardAdManager;
import com.jalralin.collagemaker.appdata.FilePathStore;
import com.jalralin.collagemaker.appdata.AppState;
import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.appdata.EntryPoint;
import com.jalralin.collagemaker.filter.ISCropFilter;
import com.jalralin.collagemaker.fragment.commonfragment.SubscribeProFragment;
import com.jalralin.collagemaker.fragment.commonfragment.UnLockStickerFragment;
import com.jalralin.collagemaker.fragment.commonfragment.UnlockEffectsFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageLightFxFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageRemoveMarkFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageStickerFragment;
import com.jalralin.collagemaker.fragment.imagefragment.TextFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageGlitchFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageFilterFragment;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemView;
import com.jalralin.collagemaker.photoproc.graphicsitems.BaseItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GridImageItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ImageItem2;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;
import com.jalralin.collagemaker.widget.EditLayoutView;
import com.jalralin.collagemaker.widget.EditToolsMenuLayout;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;

import unnamed.AppUtils;
import unnamed.Logger2;
import unnamed.PermissionUtils;
import unnamed.ProFeatureFragment;
import unnamed.ViewHelper;
import unnamed.StoreFragment;
import unnamed.OperationListener;
import unnamed.ImagePresenterView;
import unnamed.Trace;
import unnamed.ItemEvent;
import unnamed.StoreLightFxFragment;
import unnamed.ClickThrottle;
import unnamed.RemoveAdDetailFragment;
import unnamed.BitmapCache2;
import unnamed.UnlockFragment;
import unnamed.StringUtils;
import unnamed.FolderLoader;
import unnamed.ImageEditPresenter;
import unnamed.EditorSession;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Editor screen for a single image. It hosts the item canvas, the tool fragments and the back and
 * save buttons, and passes item gestures on to its presenter.
 */
public class ImageEditActivity extends BaseMvpActivity<ImagePresenterView, ImageEditPresenter>
        implements ImagePresenterView, View.OnClickListener, ItemView.ItemViewListener,
        OperationListener {
    /**
     * Vertical and horizontal align guides; their visibility is changed only by updateAlignLines.
     */
    ImageView mImgAlignLineV;

    ImageView mImgAlignLineH;

    FrameLayout mBottomLayout;
    View mBtnBack;
    View mBtnSave;
    EditLayoutView mEditLayoutView;
    EditToolsMenuLayout mEditToolsMenu;
    ItemView mItemView;
    View mIvSavePro;
    FrameLayout mPreviewLayout;
    /**
     * Comes from the STORE_AUTOSHOW_NAME extra and survives recreation through
     * onSaveInstanceState. showAutoFragment opens a tool for it once and then sets it to null.
     */
    private String autoShowName;
    /**
     * Picks the tool that showAutoFragment opens: 0 and 1 open ImageStickerFragment, 2 opens
     * ImageFilterFragment and 3 opens ImageLightFxFragment. Any other value opens nothing, but the
     * name is still cleared.
     */
    private int autoShowType;
    /**
     * Created in onCreate with a size taken from the memory class, emptied before a cropped image
     * reloads, and cleared and set to null in onDestroy.
     */
    public BitmapCache2 bitmapCache;

    /**
     * True only while the edit layout view exists and reports its progress as showing. Back
     * presses and button clicks are ignored while this holds.
     */
    public boolean isEditLayoutShowing() {
        return mEditLayoutView != null && mEditLayoutView.isProgressShowing();
    }

    /**
     * Opens ImageCropActivity for the selected grid image. It passes the URI string under two
     * keys, the pending autoshow name and the nine values of the item's crop matrix. It returns
     * silently when there is no grid item, no URI or no intent.
     */
    public void cropCurrentItem() {
        ImageItem2 imageItem = ItemUtils.getSelectedImageItem();
        if (!(imageItem instanceof GridImageItem)) {
            Logger2.debug("ImageEditActivity", "ItemUtils.isGridImageItem(item)=false");
            return;
        }
        if (imageItem.getImageUri() == null) {
            Logger2.debug("ImageEditActivity", "item.getImageUri() == null");
            return;
        }
        if (getIntent() == null) {
            Logger2.debug("ImageEditActivity", "getIntent() == null");
            return;
        }
        Trace.log("ImageEdit:Crop");
        Uri uri = imageItem.getImageUri();
        Uri backUri = Uri.parse(uri.toString());
        if (backUri == null) {
            Logger2.debug("ImageEditActivity", "backUri == null");
            return;
        }
        try {
            Intent intent = new Intent(this, ImageCropActivity.class);
            intent.putExtra("ORG_FILE_PATH", uri.toString());
            intent.putExtra("STORE_AUTOSHOW_NAME", autoShowName);
            intent.putExtra("EXTRA_KEY_FILE_PATH", uri.toString());
            // The matrix is copied before its nine values are read, so the item's own crop matrix
            // is left unchanged.
            Matrix matrix = new Matrix(imageItem.getCropFilter().getMatrix());
            float[] matrixValue = new float[9];
            matrix.getValues(matrixValue);
            intent.putExtra("CROP_MATRIX", matrixValue);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.debug("ImageEditActivity", "Open ImageCropFragment occur exception");
        }
    }

    /**
     * Moves to ImageResultActivity with the path from ItemUtils.getResultFilePath and finishes
     * this activity. Nothing happens while exitHelper reports that the app is exiting.
     */
    protected void saveAndShowResult() {
        Logger2.debug("ImageEditActivity",
                StringUtils.newBuilder("AppExitStatus=").append(exitHelper.isAppExiting()).toString());
        if (exitHelper.isAppExiting()) {
            return;
        }

        try {
            Intent intent = new Intent();
            // The saved image path and the session callback are reset before the result screen
            // starts.
            PhotoGridManager.getInstance(this).setSavedImagePath((String) null);
            EditorSession.get(null).setCallback((FolderLoader.SessionCallback) null);
            String filePath = ItemUtils.getResultFilePath();
            Logger2.debug("ImageEditActivity", "showImageResultActivity-filePath=" + filePath);
            intent.putExtra("EXTRA_KEY_FILE_PATH", filePath);
            intent.setClass(this, ImageResultActivity.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            exitOnError();
        }
    }

    /** Leaves the editor for the home screen. */
    private void exitOnError() {
        exitHelper.handleExit(this, true);
    }

    /**
     * Prefers the path that onSaveInstanceState stored and falls back to the EXTRA_KEY_FILE_PATH
     * extra. A null result makes onCreate treat the image as deleted.
     */
    protected String restoreFilePaths(Bundle savedInstanceState) {
        Logger2.debug("ImageEditActivity",
                "getFilePaths, savedInstanceState=" + savedInstanceState);

        String filePaths = FilePathStore.restoreFilePath(savedInstanceState);
        Logger2.debug("ImageEditActivity", "restoreFilePaths:" + filePaths);

        if (filePaths == null) {
            Logger2.debug("ImageEditActivity", "from savedInstanceState get file paths failed");
            filePaths = getIntent().getStringExtra("EXTRA_KEY_FILE_PATH");
        }
        return filePaths;
    }

    @Override
    public void onTouchDownItemAction(View v, BaseItem lastItem, BaseItem item) {
        Logger2.debug("ImageEditActivity", "onTouchDownItemAction " + item);
        presenter.onItemSelected(lastItem, item);
    }

    /**
     * Forwards the tap to the presenter. When the previous and the new selection are both text
     * items, the new item is also passed to the TextFragment that c.a returns, if it returns one.
     */
    @Override
    public void onSingleTapItemAction(View v, BaseItem lastItem, BaseItem item) {
        Logger2.debug("ImageEditActivity", "onSingleTapItemAction" + item);
        presenter.onItemChanged(lastItem, item);
        if (lastItem instanceof TextItem && item instanceof TextItem) {
            Fragment fragment = c.a(this, TextFragment.class);
            if (fragment != null) {
                ((TextFragment) fragment).selectTextItem((TextItem) item);
            }
        }
    }

    /**
     * Leaves the editor with the true exit flag and shows a long toast with the m5 string.
     */
    @Override
    public void onImageDeleted() {
        Logger2.debug("TesterLog-Image Edit", "图片被删除，返回选图页");
        exitHelper.handleExit(this, true);
        AppUtils.showToast(getString(R.string.m5), 1);
    }

    @Override
    public void onClickMirrorItemAction(View v, BaseItem item) {
        Logger2.debug("ImageEditActivity", "onClickMirrorItemAction" + item);
        presenter.mirrorItem(item);
    }

    /**
     * The edit action always goes to the presenter's text fragment, whichever item was tapped.
     */
    @Override
    public void onClickEditItemAction(View v, BaseItem item) {
        Logger2.debug("ImageEditActivity", "onClickEditItemAction");
        presenter.showTextFragment(this);
    }

    @Override
    public void hideItemView() {
        ViewHelper.setVisibilityIfChanged(mItemView, View.GONE);
    }

    /**
     * Handles one pending request per call. A pending autoshow name opens its tool and is then
     * cleared. Otherwise a pending AppState.activityClass is shown only when c.a returns null for
     * it. It gets the SHOW_RGB extra (default true), its menu button is selected, and the class is
     * reset to null.
     */
    @Override
    public void showAutoFragment() {
        if (autoShowName != null) {
            Bundle args = new Bundle();
            args.putString("STORE_AUTOSHOW_NAME", autoShowName);
            if (autoShowType == 0) {
                showFragment(ImageStickerFragment.class, args, true, true, true);
            } else if (autoShowType == 1) {
                showFragment(ImageStickerFragment.class, args, true,
                        true, true);
            } else if (autoShowType == 2) {
                showFragment(ImageFilterFragment.class, args, false, true, true);
            } else if (autoShowType == 3) {
                showFragment(ImageLightFxFragment.class, args, false,
                        true, true);
            }
            // Clearing the name stops later calls from opening the same tool again.
            autoShowName = null;
        } else if (AppState.activityClass != null
                && c.a(this, AppState.activityClass) == null) {
            Bundle args = new Bundle();
            args.putBoolean("SHOW_RGB", getIntent().getBooleanExtra("SHOW_RGB", true));
            showFragment(AppState.activityClass, args, false, true, true);
            mEditToolsMenu.selectButtonFor(AppState.activityClass);
            AppState.activityClass = null;
        }
    }

    /**
     * Reads TargetZoomScale from the app preferences, or 0.1 when it is unset.
     */
    @Override
    public float getTargetZoomScale() {
        return Preferences.getPreferences(this).getFloat("TargetZoomScale",
                0.1F);
    }

    @Override
    public boolean isLightFxVisible() {
        boolean lightFxVisible = c.c(this,
                ImageLightFxFragment.class);
        return lightFxVisible;
    }

    @Override
    public boolean isLightFxActive() {
        boolean selectOverLay = c.c(this,
                ImageLightFxFragment.class);
        return selectOverLay;
    }

    @Override
    public boolean isNotInLightFx() {
        boolean inLightFx = !c.c(this,
                ImageLightFxFragment.class);
        return inLightFx;
    }

    @Override
    public boolean isNotEditing() {
        boolean notEditing = !isEditLayoutShowing();
        return notEditing;
    }

    /**
     * Items on this screen cannot move freely or scale, and touch is always on. The lifecycle and
     * visibility hooks nearby are left empty.
     */
    @Override
    public boolean isFreeMove() {
        return false;
    }

    public void onPreviewStart() {
    }

    public void onPreviewStop() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void setImageControlsVisible(boolean showing) {
    }

    public void onSavingChanged(boolean isRunning) {
    }

    @Override
    public boolean isScaleAllowed() {
        return false;
    }

    @Override
    public boolean isTouchEnabled() {
        return true;
    }

    /**
     * Back presses are ignored while progress shows. Otherwise SubscribeProFragment, then
     * UnlockEffectsFragment, handles the press if present. Next come six store and unlock classes.
     * If c.c answers false for all of them, the code tries, in order, remove-mark, the exit
     * branch, filter cancel, glitch cancel and light fx sizing, and falls back to the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        Logger2.debug("ImageEditActivity", "onBackPressed");
        if (isEditLayoutShowing()) {
            Logger2.debug("ImageEditActivity", "Click back pressed but showing progress view");
        } else {
            if (c.c(this, SubscribeProFragment.class)) {
                ((SubscribeProFragment) c.a(this, SubscribeProFragment.class))
                        .handleBackPress();
                return;
            }

            UnlockEffectsFragment unlockFragment = (UnlockEffectsFragment)
                    c.a(this, UnlockEffectsFragment.class);
            if (unlockFragment != null) {
                unlockFragment.handleBackPress();
                return;
            }

            if (!c.c(this, UnlockFragment.class)
                    && !c.c(this, StoreLightFxFragment.class)
                    && !c.c(this, ProFeatureFragment.class)
                    && !c.c(this, StoreFragment.class)
                    && !c.c(this, RemoveAdDetailFragment.class)
                    && !c.c(this, UnLockStickerFragment.class)) {
                if (c.c(this,
                        ImageRemoveMarkFragment.class)) {
                    ((ImageRemoveMarkFragment) c.a(this,
                            ImageRemoveMarkFragment.class))
                            .handleBackPress();
                } else if (c.a((AppCompatActivity) this) == 0
                        && !isEditLayoutShowing()) {
                    Trace.log("ImageEdit:KeyDown");
                    if (exitHelper.handleExit(this, false)) {
                        Logger2.debug("ImageEditActivity", "ImageEdit onBackPressed exit");
                    }
                } else if (c.c(this, ImageFilterFragment.class)) {
                    ((ImageFilterFragment) c.a(this, ImageFilterFragment.class)).cancelFilterEdit();
                } else if (c.c(this, ImageGlitchFragment.class)) {
                    ((ImageGlitchFragment) c.a(this, ImageGlitchFragment.class)).cancelGlitchEdit();
                } else if (c.c(this, ImageLightFxFragment.class)) {
                    ((ImageLightFxFragment) c.a(this,
                            ImageLightFxFragment.class))
                            .updateDisplaySizes();
                } else {
                    super.onBackPressed();
                }
            } else {
                // When c.c answers true for any of the six store or unlock classes, only the
                // default back handling runs.
                super.onBackPressed();
            }
        }
    }

    @Override
    public void setItemViewMenuVisible(boolean enabled) {
        if (mItemView != null) {
            mItemView.setMenuVisible(enabled);
        }
    }

    @Override
    public void onClick(View v) {
        // All buttons share one throttle key, so a quick second tap on either button is dropped.
        if (!ClickThrottle.isAllowed("sclick:button-click")) {
            return;
        }

        if (isEditLayoutShowing()) {
            return;
        }

        switch (v.getId()) {
            // ep is the view bound to mBtnBack; it exits with the true flag.
            case R.id.ep:
                Logger2.debug("TesterLog-Image Edit", "点击Back按钮");
                ViewHelper.logSelectContent(this, "Click_Editor", "BtnBack");
                exitHelper.handleExit(this, true);
                break;
            // g6 is the view bound to mBtnSave.
            case R.id.g6:
                Logger2.debug("TesterLog-Save", "点击保存图片按钮");
                ViewHelper.logSelectContent(this, "Click_Editor", "BtnSave");
                Trace.log("ImageEdit:Save");
                // If any of the pro filter, pro glitch or locked flags is set,
                // UnlockEffectsFragment opens in container ks instead of saving. Saving happens
                // directly only when all three are false.
                if (AppState.hasProFilter || AppState.hasProGlitch || AppState.hasLockedItem) {
                    c.a(this, UnlockEffectsFragment.class,
                            null, R.id.ks, true, true);
                } else {
                    saveAndShowResult();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A weak reference lets other code reach this activity without keeping it alive. onDestroy
        // clears it and sets it to null.
        AppState.editActivityRef = new WeakReference<>(this);

        Logger2.debug("ImageEditActivity", "onCreate=" + this + ", savedInstanceState=" + savedInstanceState);
        Logger2.debug("ImageEditActivity", "isGridContainerItemValid=" + ItemUtils.hasImageItem());

        // Nothing below runs when the inherited initFailed flag is set.
        if (!initFailed) {
            if (AppState.isHomeMode()) {
                // In home mode the mode comes from EXTRA_KEY_MODE, with 1 as the default.
                AppState.setMode(getIntent().getIntExtra("EXTRA_KEY_MODE", 1));
            }
            // One cache slot per 24 MB of memory class, using integer division. For example, 192
            // gives 8 and 256 gives 10. A class under 24 gives 0, which is raised to 1 below.
            int cacheSize = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryClass() / 24;
            if (cacheSize <= 0) {
                cacheSize = 1;
            }
            bitmapCache = new BitmapCache2(cacheSize);
            autoShowName = getIntent().getStringExtra("STORE_AUTOSHOW_NAME");
            autoShowType = getIntent().getIntExtra("STORE_AUTOSHOW_TYPE", 0);
            mBtnBack.setOnClickListener(this);
            mBtnSave.setOnClickListener(this);
            TextView tv = findViewById(R.id.yw);
            ViewHelper.capitalizeText(tv, this);
            tv.setTypeface(ViewHelper.getMediumTypeface(this));
            // The activity receives both item gestures and operation callbacks from the canvas,
            // and most of them are forwarded to the presenter.
            mItemView.setItemListener(this);
            mItemView.setOperationListener(this);
            Logger2.debug("ImageEditActivity", "isFromResultActivity=" + isFromResultActivity());
            ISCropFilter cropFilter = null;
            // A crop filter is read only when FROM_CROP is true; otherwise loadImage gets null.
            if ((getIntent() != null)
                    && getIntent().getBooleanExtra("FROM_CROP", false)) {
                cropFilter = getIntent().getParcelableExtra("CROP_FILTER");
            }
            Logger2.debug("ImageEditActivity", "ISCropFilter=" + cropFilter);
            String filePaths = restoreFilePaths(savedInstanceState);
            Logger2.debug("ImageEditActivity", "filePaths=" + filePaths);
            // With no path the editor exits as if the image were deleted, and loadImage is never
            // called.
            if (filePaths == null) {
                onImageDeleted();
            } else {
                Rect size = ViewHelper.getVisibleRect(this);
                // The locked flag is recomputed only when a pending task exists and the flag is
                // still false. It becomes true when c.h returns false, the task has an unlock name
                // and c.e answers true for that name.
                if (AppState.pendingTask != null && !AppState.hasLockedItem) {
                    AppState.hasLockedItem = !c.h(this)
                            && AppState.pendingTask.getUnlockName() != null &&
                            c.e(this, AppState.pendingTask.getUnlockName());
                }
                presenter.loadImage(filePaths, size, cropFilter);
                // The pro badge on the save button shows when any of the three flags is set.
                ViewHelper.setVisibleOrGone(mIvSavePro,
                        AppState.hasProFilter || AppState.hasProGlitch || AppState.hasLockedItem);
            }
        }
    }

    /**
     * Clears and drops the static activity reference and the bitmap cache so that neither outlives
     * the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AppState.editActivityRef != null) {
            AppState.editActivityRef.clear();
            AppState.editActivityRef = null;
        }
        if (bitmapCache != null) {
            bitmapCache.clear();
            bitmapCache = null;
        }
        Logger2.debug("ImageEditActivity", "onDestroy");
    }

    /**
     * Changes only the back and save buttons; the tools menu is changed through setDragEnabled.
     */
    public void setButtonsClickable(boolean clickable) {
        mBtnBack.setClickable(clickable);
        mBtnSave.setClickable(clickable);
    }


    @Override
    public void onClickRotateItemAction(View v, BaseItem item) {
        Logger2.debug("ImageEditActivity", "onClickRotateItemAction" + item);
        presenter.rotateItem();
    }

    @Override
    public void showItemView() {
        ViewHelper.setVisibilityIfChanged(mItemView, View.VISIBLE);
    }

    /**
     * Safe to call from a background thread, because the update is posted with runOnUiThread. It
     * is skipped if the layout view is gone by the time it runs.
     */
    public void updateLayoutProgress(final int progress) {
        runOnUiThread(() -> {
            if (mEditLayoutView != null) {
                mEditLayoutView.showProgress(progress);
            }
        });
    }

    @Override
    public void onClickDeleteItemAction(View v, BaseItem item) {
        Logger2.debug("ImageEditActivity", "onClickDeleteItemAction" + item);
        presenter.deleteItem(item);
    }

    /**
     * A null class pops every back stack entry, and any exception from that is only logged. A
     * non-null class is passed to c.d.
     */
    @Override
    public void removeFragment(Class fragmentClass) {
        if (fragmentClass == null) {
            try {
                getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            c.d(this, fragmentClass);
        }
    }

    @Override
    public void onBack() {
        mEditLayoutView.hideProgress();
    }

    @Override
    public void onSelectedAgainItemAction(View v, BaseItem item) {
        Logger2.debug("ImageEditActivity", "onSelectedAgainItemAction" + item);
        presenter.onItemSelectedAgain();
    }

    @Override
    public boolean isFragmentShowing(Class fragmentClass) {
        return c.c(this, fragmentClass);
    }

    @Override
    public void hideEditLayout() {
        mEditLayoutView.hideProgress();
    }

    /**
     * The value goes to renderFilter, not showProgress. showEditLayoutTools passes the fixed value
     * 15, and a SubscribePro change passes 1.
     */
    @Override
    public void setEditLayoutProgress(int progress) {
        if (mEditLayoutView != null) {
            mEditLayoutView.renderFilter(progress);
        }
    }

    @Override
    public void onClickCopyItemAction(View v, BaseItem item) {
        Logger2.debug("ImageEditActivity", "onClickCopyItemAction");
        presenter.copyItem(item);
    }


    @Override
    public void onClickDeleteWaterAction(View v) {
        Logger2.debug("ImageEditActivity", "onClickDeleteWaterAction");
        presenter.checkRemoveMark();
    }

    @Override
    public void onDoubleTapItemAction(View v, BaseItem lastItem, BaseItem item) {
        Logger2.debug("ImageEditActivity", "onDoubleTapItemAction" + item);
        presenter.onItemClicked(item);
    }

    /**
     * Only FROM_CROP intents are acted on. A missing path is handled as a deleted image. The image
     * reloads only when a crop filter came along; a null filter leaves the current image as it is.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        if (intent.getBooleanExtra("FROM_CROP", false)) {
            ISCropFilter cropFilter = intent.getParcelableExtra("CROP_FILTER");
            String filePath = intent.getStringExtra("EXTRA_KEY_FILE_PATH");
            if (filePath == null) {
                onImageDeleted();
                return;
            }

            if (cropFilter != null) {
                // Emptying the cache first means the reload cannot be served from bitmaps loaded
                // before the crop.
                if (bitmapCache != null) {
                    bitmapCache.clear();
                }
                Rect rect = ViewHelper.getVisibleRect(this);
                presenter.loadImage(filePath, rect, cropFilter);
            }
        }
    }

    /**
     * Pauses permission handling and ad slot 4; onResume schedules that slot again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PermissionUtils.pause();
        CardAdManager.getInstance().pause(4);
    }

    /**
     * restoreFilePath is called here only for its side effect, and its return value is not kept.
     * The autoshow fields are read back from the keys written in onSaveInstanceState.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        FilePathStore.restoreFilePath(savedInstanceState);
        autoShowName = savedInstanceState.getString("mAutoShowName");
        autoShowType = savedInstanceState.getInt("mAutoShowType", 0);
    }

    /**
     * Resumes the presenter first, then permission handling, then schedules a refresh of ad slot 4
     * and loads slot 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        PermissionUtils.resume();
        CardAdManager.getInstance().scheduleRefresh(4);
        CardAdManager.getInstance().load(1);
    }

    /**
     * Stores the selected item's URI as the file path so that a recreated activity reloads the
     * same image. The pending autoshow name and type are stored too, and mShowDressUp is always
     * written as false.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ImageItem2 item = ItemUtils.getSelectedImageItem();
        Logger2.debug("ImageEditBundle", "item=" + item);
        if (item != null && item.getImageUri() != null) {
            FilePathStore.saveFilePath(outState, item.getImageUri().toString());
        }
        outState.putBoolean("mShowDressUp", false);
        outState.putString("mAutoShowName", autoShowName);
        outState.putInt("mAutoShowType", autoShowType);
    }

    /**
     * Acts only when the SubscribePro key changes and c.h returns true. It then clears all three
     * pro and locked flags, hides the save badge, refreshes item borders and redraws with
     * renderFilter(1).
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        if (TextUtils.equals(key, "SubscribePro")
                && c.h(this)) {
            // mt is the id bound to mIvSavePro.
            View view = findViewById(R.id.mt);
            AppState.hasProFilter = AppState.hasProGlitch = false;
            AppState.hasLockedItem = false;
            ViewHelper.setVisibleOrGone(view, false);
            ItemUtils.refreshBorder();
            setEditLayoutProgress(1);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ViewHelper.logUserFlow(this, EntryPoint.NEXT);
    }

    @Override
    protected ImageEditPresenter createPresenter() {
        return new ImageEditPresenter();
    }

    /**
     * Only ItemEvent objects reach the presenter; every other bus event is ignored.
     */
    @Override
    @Subscribe
    public void onEvent(Object obj) {
        if (obj instanceof ItemEvent) {
            ItemEvent commonEvent = (ItemEvent) obj;
            presenter.onItemEvent(commonEvent);
        }
    }

    /**
     * The flag changes only whether the tools menu is clickable.
     */
    @Override
    public void setDragEnabled(boolean clickable) {
        mEditToolsMenu.setClickable(clickable);
    }

    /**
     * The bounds always start at the origin. For example, width 1080 and height 1350 give Rect(0,
     * 0, 1080, 1350).
     */
    @Override
    public void resizeContent(int width, int height) {
        mEditLayoutView.applyBounds(new Rect(0, 0, width, height));
    }

    /**
     * A true flag hides its line and false shows it. The horizontal flag controls the V image and
     * the vertical flag controls the H image.
     */
    @Override
    public void updateAlignLines(boolean horizontal, boolean vertical) {
        ViewHelper.setVisibilityIfChanged(mImgAlignLineV, horizontal ? View.GONE : View.VISIBLE);
        ViewHelper.setVisibilityIfChanged(mImgAlignLineH, vertical ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showEditLayoutTools() {
        if (mEditLayoutView != null) {
            mEditLayoutView.renderFilter(15);
        }
    }

    /**
     * Returns early when c.c answers true for the class; otherwise all arguments are passed on to
     * c.a unchanged.
     */
    @Override
    public void showFragment(Class fragmentClass, Bundle bundle,
                             boolean setTag, boolean addToBackStack, boolean withAnimation) {
        if (c.c(this, fragmentClass)) {
            return;
        }

        c.a(this, fragmentClass,
                bundle, setTag, addToBackStack, withAnimation);
    }

    /**
     * Uses the same early return as showFragment, but passes a request code instead of the
     * animation flag.
     */
    @Override
    public void addFragment(Class fragmentClass, Bundle bundle, int requestCode,
                            boolean setTag, boolean addToBackStack) {
        if (c.c(this, fragmentClass)) {
            return;
        }
        c.a(this, fragmentClass,
                bundle, requestCode, setTag, addToBackStack);
    }

    @Override
    protected String getScreenName() {
        return "ImageEditActivity";
    }

    /**
     * Layout a5 must contain every id that the view binding looks up, because each lookup there is
     * required.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.a5;
    }
}
