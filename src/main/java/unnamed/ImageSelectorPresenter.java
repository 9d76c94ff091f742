/*
 * Drives the photo selection screen through its view. It redraws the strip of selected paths and
 * starts Google Photos or the camera for a result. It turns that result into a path for the view,
 * then opens the editor or returns the selection to the caller. The cancelled flag ties these
 * together: destroy sets it so late results are dropped, and openEditor clears it. The caller must
 * keep the Uri from createCaptureUri and pass it back to handleActivityResult, because the camera
 * branch reads that Uri, not the result Intent.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.c;

import com.jalralin.collagemaker.appdata.FileProvider;

import java.io.File;
import java.util.ArrayList;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * The photo selection screen's work: the strip of selected pictures, the camera and Google Photos
 * as sources, and handing the pick on to the editor (or back to a free-mode caller).
 */
public class ImageSelectorPresenter extends BasePresenter<ImageSelectorView> {

    /**
     * The request codes tell handleActivityResult which source answered. MAX_COUNT caps the
     * selection and is checked before Google Photos opens.
     */
    private static final int REQUEST_CAMERA = 4;
    private static final int REQUEST_GOOGLE_PHOTOS = 5;
    private static final int MAX_COUNT = 18;

    private boolean cancelled;

    @Override
    public String getTag() {
        return "ImageSelectorPresenter";
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * A position of 0 or more is the slot that was taken out; otherwise the strip is redrawn.
     */
    public void updateSelectedList(SelectedImageAdapter adapter, ArrayList<String> images, int position, boolean scroll) {
        // The adapter gets its own copy, so later changes to images do not reach it behind its
        // notifications. A null list is shown as an empty strip.
        ArrayList<String> data = images == null ? new ArrayList<>() : new ArrayList<>(images);
        adapter.setData(data);
        // A removal animation only fits when one slot went. Position -1, which applySelection
        // passes, or a null list redraws everything. For example, removing the third picture
        // passes 2, and only that row animates out.
        if (images != null && position >= 0) {
            adapter.notifyItemRemoved(position);
        } else {
            adapter.notifyDataSetChanged();
        }
        view.updateSelectedCount(data.size());
        view.setNextVisible(!data.isEmpty());
        if (scroll && !data.isEmpty()) {
            // Scrolling to the last index shows the newest pick. An empty strip has no index to
            // scroll to.
            view.scrollToPosition(data.size() - 1);
        }
    }

    public void applySelection(SelectedImageAdapter adapter, ArrayList<String> selectList, String sourceTag) {
        updateSelectedList(adapter, selectList, -1, true);
        view.onStatusChanged(sourceTag);
    }

    public boolean openEditor(Activity activity, String path, int mode) {
        cancelled = false;
        return showImageEditActivity(activity, path, mode);
    }

    /**
     * Google Photos picks more pictures, while the limit allows.
     */
    public void openGooglePhotos(Activity activity, int selectedCount, boolean multiple) {
        // At 18 or more selected pictures, the call returns without opening anything.
        if (selectedCount >= MAX_COUNT) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Setting the package limits the request to Google Photos. If no such activity exists,
        // starting it throws ActivityNotFoundException and a toast is shown instead.
        intent.setPackage("com.google.android.apps.photos");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        try {
            activity.startActivityForResult(intent, REQUEST_GOOGLE_PHOTOS);
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(activity.getString(R.string.rd), 0);
        }
    }

    /**
     * Starts the system camera on a new file; returns where the picture will be.
     */
    public Uri createCaptureUri(Activity activity) {
        try {
            // Any failure in making the file or its Uri, or in starting the camera, lands in the
            // catch, which shows the same toast and returns null.
            Uri uri = FileProvider.a(AppUtils.createCameraTempFile());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The camera app writes through this Uri, so it needs the write grant.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, REQUEST_CAMERA);
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(activity.getString(R.string.rd), 0);
            return null;
        }
    }

    /**
     * A picture from the camera or from Google Photos joins the selection.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data, Uri captureUri) {
        // Results after cancellation or destroy are ignored.
        if (resultCode != Activity.RESULT_OK || cancelled) {
            return;
        }
        String path = null;
        try {
            if (requestCode == REQUEST_CAMERA && captureUri != null) {
                // The path comes from the File that c.a returns for the capture Uri. The file
                // behind the Uri is deleted only after that File is in hand.
                File file = c.a(activity, captureUri);
                FileUtils.deleteFile(FileUtils.getPathFromUri(activity, captureUri));
                path = file.getAbsolutePath();
            } else if (requestCode == REQUEST_GOOGLE_PHOTOS && data != null && data.getData() != null) {
                path = AppUtils.getCloudImagePath(activity, data.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Errors above are only printed. With no path, the view is left as it was.
        if (path != null) {
            view.addFolder(path);
        }
    }

    /**
     * Free mode hands the selection back to the screen that asked for it.
     */
    public boolean finishFreeSelection(Activity activity, ArrayList<String> selectList) {
        // A null or empty selection returns false without finishing the screen.
        if (selectList == null || selectList.isEmpty()) {
            return false;
        }
        Intent intent = new Intent();
        // The caller reads the paths back from the result Intent under SELECTED_PATHS.
        intent.putStringArrayListExtra("SELECTED_PATHS", selectList);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        return true;
    }

    public void destroy() {
        // Besides blocking late results, this drops every callback and message still queued on
        // mainHandler.
        cancelled = true;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
