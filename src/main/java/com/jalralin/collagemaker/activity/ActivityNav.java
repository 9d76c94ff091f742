/*
 * The navigation steps the home screen runs: opening the picker, reopening it after an edit,
 * opening settings, starting the camera and handling its result, and handing on a shared photo.
 * The camera flow takes two calls: takePhoto returns the output Uri, which the caller keeps and
 * passes to onCameraResult when request 4 returns. The mode is set in AppState before the editor
 * opens, and the editor is always reached through activity.presenter.
 */
package com.jalralin.collagemaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.app.c;

import com.jalralin.collagemaker.appdata.AppState;
import com.jalralin.collagemaker.appdata.FileProvider;
import com.torsavia.glitchvideo.picker.PickerActivity;

import java.io.File;

import unnamed.AppUtils;
import unnamed.FileUtils;
import unnamed.Logger2;
import unnamed.NetworkUtils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Where the home screen's buttons lead.
 */
class ActivityNav {

    /**
     * Opens the media picker in the given mode (1: videos and photos). The home screen's extras
     * (EXTRA_KEY_MODE, the store auto-show, FROM_EDIT, ...) go along, as the picker hands them on
     * to the editor. -1 means nothing is pending, so nothing opens.
     */
    static void startSelect(Activity activity, int action) {
        if (action < 0) {
            return;
        }
        Intent intent = new Intent(activity, PickerActivity.class);
        intent.putExtras(activity.getIntent());
        // The mode goes under the extra YilIilI, written after the copied extras so it replaces
        // any value they carried.
        intent.putExtra("YilIilI", action);
        activity.startActivity(intent);
    }

    /**
     * Back from an editor (FROM_EDIT): the picker opens again, once.
     */
    static void resumeEdit(MainActivity activity) {
        Logger2.debug("ActivityNav", "resumeEdit");
        // Always mode 1, whatever mode the earlier session used.
        startSelect(activity, 1);
        // Removed only after the picker has started, so a later resume finds the extra gone and
        // does not open the picker again.
        activity.getIntent().removeExtra("FROM_EDIT");
    }

    static void openSettings(MainActivity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    /**
     * Starts the system camera (request 4) on a new file, in camera mode. Returns the Uri it
     * writes to, or null when none could be made.
     */
    static Uri takePhoto(BaseActivity activity) {
        try {
            File file = AppUtils.createCameraTempFile();
            // FileProvider.a turns the new temporary file into the Uri the camera writes to.
            Uri uri = FileProvider.a(file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Both grant flags let the camera app write the picture to the Uri and read it back.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Camera mode is set before the camera starts, so it is already in place when
            // onCameraResult runs.
            AppState.setMode(1);
            activity.startActivityForResult(intent, 4);
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, for example no camera app to handle the intent, shows a toast and
            // returns null.
            AppUtils.showToast(activity.getString(R.string.rd), 0);
            return null;
        }
    }

    /**
     * The picture taken by takePhoto goes into the save folder and opens in the editor.
     */
    static void onCameraResult(MainActivity activity, int requestCode, int resultCode, Intent data, Uri uri) {
        if (uri == null) {
            return;
        }
        try {
            // Copies the camera output into the save folder, then deletes the temporary file and
            // scans the copy so that it shows up in the gallery.
            File file = c.a(activity, uri);
            FileUtils.deleteFile(FileUtils.getPathFromUri(activity, uri));
            FileUtils.scanFile(activity, file.getAbsolutePath());
            // Home mode becomes mode 1 before the editor opens; any other mode passes through
            // unchanged.
            if (AppState.isHomeMode()) {
                AppState.setMode(1);
            }
            activity.presenter.showImageEditActivity(activity, file.getAbsolutePath(), AppState.getMode());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while copying or opening shows a toast, and the mode stays as it was
            // set.
            AppUtils.showToast(activity.getString(R.string.mg), 0);
        }
    }

    /**
     * A photo shared into the app (EXTRA_KEY_FILE_PATH on the home screen's intent) opens in the
     * editor. Returns 2 while storage access is still asked for (checked again once granted), -1
     * once the photo was handed on, 0 when there is nothing (more) to do.
     */
    static int checkFeedback(MainActivity activity, boolean reported) {
        String path = activity.getIntent().getStringExtra("EXTRA_KEY_FILE_PATH");
        // reported means the photo was already handed on, so it is not opened twice.
        if (reported || TextUtils.isEmpty(path)) {
            return 0;
        }
        if (!NetworkUtils.hasStoragePermission(activity)) {
            NetworkUtils.requestStoragePermission(activity);
            // 2 tells the caller to call again once the permission has been answered.
            return 2;
        }
        if (AppState.isHomeMode()) {
            AppState.setMode(1);
        }
        activity.presenter.showImageEditActivity(activity, path, AppState.getMode());
        // -1 marks the photo as handed on; the extra stays on the intent, so only the caller's
        // reported flag stops a repeat.
        return -1;
    }
}
