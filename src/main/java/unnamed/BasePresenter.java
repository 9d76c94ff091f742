/*
 * Serves as the common base for presenters bound to a view of type T. Each presenter gets the
 * application context, a Handler on the main looper and default lifecycle hooks that subclasses
 * override. onCreate routes a non-null saved-state Bundle into onRestoreInstanceState, and the
 * boolean hooks return fixed defaults. showImageEditActivity hands a file path to
 * ImageEditActivity, along with extras copied from the current activity's intent, then finishes
 * the current activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.activity.ImageEditActivity;
import com.jalralin.collagemaker.appdata.AppState;
import com.jalralin.collagemaker.fragment.imagefragment.ImageGlitchFragment;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public abstract class BasePresenter<T> {
    protected Context context = CollageMakerApplication.a();

    /**
     * Bound to the main looper, so work posted here runs on the UI thread whichever thread posts
     * it.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    protected T view;

    public abstract String getTag();

    /**
     * Restores state only when the system passed a saved Bundle, as on re-creation; this base
     * version always returns true.
     */
    public boolean onCreate(Intent intent, Bundle bundle, Bundle savedInstanceState) {
        Logger.info(getTag(), "savedInstanceState=" + savedInstanceState);
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
        return true;
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        Logger.info(getTag(), "onSaveInstanceState");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.info(getTag(), "onRestoreInstanceState");
    }

    public void setView(T view) {
        this.view = view;
    }

    /**
     * By default back is intercepted, and the presenter reports that it is not processing,
     * recycled, premium or locked; subclasses override these.
     */
    public boolean shouldInterceptBack() {
        return true;
    }

    public boolean isProcessing() {
        return false;
    }

    public boolean isRecycled() {
        return false;
    }

    public boolean isPremium() {
        return false;
    }

    public boolean isLocked() {
        return false;
    }

    public boolean onDestroy() {
        return false;
    }

    public boolean showImageEditActivity(Activity activity, String filePaths, int mode) {
        if (activity == null || filePaths == null) {
            Logger.info("BasePresenter", "showImageEditActivity failed, activity == null || filePaths == null");
            return false;
        } else {
            // The mode is stored and the overlay released before the existence check, so both
            // happen even when the file is missing and false is returned.
            AppState.setMode(mode);
            OverlayController.release();
            if (FileUtils.exists(filePaths)) {
                AppState.activityClass = ImageGlitchFragment.class;
                AppState.counters.clear();
                Intent intent = new Intent();
                intent.putExtra("EXTRA_KEY_FILE_PATH", filePaths);
                // Extras are copied from the launching activity's intent; absent ones become null,
                // 0 or false.
                String STORE_AUTOSHOW_NAME = activity.getIntent().getStringExtra("STORE_AUTOSHOW_NAME");
                int STORE_AUTOSHOW_TYPE = activity.getIntent().getIntExtra("STORE_AUTOSHOW_TYPE", 0);
                int STICKER_AUTOSHOW_TYPE = activity.getIntent().getIntExtra("STICKER_SUB_TYPE", 0);
                intent.putExtra("STORE_AUTOSHOW_NAME", STORE_AUTOSHOW_NAME);
                intent.putExtra("STORE_AUTOSHOW_TYPE", STORE_AUTOSHOW_TYPE);
                intent.putExtra("STICKER_SUB_TYPE", STICKER_AUTOSHOW_TYPE);
                intent.putExtra("EXTRA_KEY_MODE", activity.getIntent().getIntExtra("EXTRA_KEY_MODE", 0));
                intent.putExtra("EXTRA_KEY_FROM_SHARE_ACTIVITY", activity.getIntent().getBooleanExtra("EXTRA_KEY_FROM_SHARE_ACTIVITY", false));
                intent.setClass(activity, ImageEditActivity.class);
                activity.startActivity(intent);
                activity.finish();
                return true;
            } else {
                Logger.info("BasePresenter", "showImageEditActivity failed, filePath not exist");
                ToastUtils.showToastOnUiThread(activity, activity.getString(R.string.mg));
                return false;
            }
        }
    }
}
