/*
 * Base entry for media shared into the app. It first makes sure write-storage permission is held,
 * by asking the system, going through a settings dialog, or retrying in onResume. It then posts
 * one task that resolves the incoming intent to a file path, copying the content into app storage
 * when no direct path exists. The task opens the subclass's target activity, or shows a toast, and
 * always finishes this activity.
 */
package com.torsavia.glitchvideo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.torsavia.glitchvideo.application.BaseActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.ToastUtils;
import unnamed.WeakHandler;
import unnamed.SystemUtils;
import unnamed.FileUtils;
import unnamed.TextureUtils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public abstract class ShareEntryActivity extends BaseActivity {
    /**
     * Subclasses name the activity that receives the resolved path.
     */
    protected abstract Class getTargetActivity();

    /**
     * This is set by the settings-dialog callback and read once in onResume to check the
     * permission again after the user returns.
     */
    private boolean needsPermissionRetry;

    private ActivityHandler handler;
    /**
     * The task is kept so that onDestroy can remove it if it has not run yet.
     */
    private Runnable shareTask;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!SystemUtils.hasPermission(CollageMakerApplication.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The system request is used on the first launch, before "firstRequestP" is stored, or
            // when Android says to show a rationale. Otherwise the user is sent to the settings
            // dialog.
            if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).contains("firstRequestP") || this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1086);
            } else {
                SystemUtils.showGoToSettingsDialog(this, false, false, new Runnable() {
                    public void run() {
                        ShareEntryActivity.this.needsPermissionRetry = true;
                    }
                });
            }
        } else {
            processShareIntent();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This drops a pending share task so that it cannot start an activity after this one is
        // destroyed.
        if (handler != null && shareTask != null) {
            handler.removeCallbacks(shareTask);
        }
    }

    private void processShareIntent() {
        if (isFinishing()) return;

        // The handler and task are created lazily and reused, so calls from onCreate,
        // onRequestPermissionsResult or onResume all post the same runnable.
        if (handler == null) {
            handler = new ActivityHandler(this);
        }

        if (shareTask == null) {
            shareTask = () -> {
                String targetPath = null;
                Intent intent = getIntent();
                if (intent != null && intent.getAction() != null) {
                    String action = intent.getAction();
                    Uri inputUri = null;
                    // SEND carries the content in the EXTRA_STREAM extra, while VIEW and EDIT
                    // carry it in the intent data; other actions leave inputUri null.
                    if (Intent.ACTION_SEND.equals(action)) {
                        Bundle extras = intent.getExtras();
                        if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                            inputUri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                        }
                    } else if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_EDIT.equals(action)) {
                        inputUri = intent.getData();
                    }

                    boolean self = intent.getBooleanExtra("EXTRA_KEY_SHARE_SELF", false);

                    // A share from inside the app with a valid file path wins over any URI.
                    if (self && TextureUtils.isValidFile(intent.getStringExtra("EXTRA_KEY_IMAGE_FILE_PATH"), false)) {
                        targetPath = intent.getStringExtra("EXTRA_KEY_IMAGE_FILE_PATH");
                    } else if (inputUri != null) {
                        try {
                            // Read access is granted to the app's own package for the URI; a
                            // failure is only logged and resolution goes on.
                            this.grantUriPermission("vhs.vaporwave.glitcheffects.glitchphotoeditor",
                                    inputUri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String realPath = FileUtils.getPathFromUri(this, inputUri);
                        if (TextureUtils.isValidFile(realPath, false)) {
                            targetPath = realPath;
                        } else {
                            // No usable file path: copy the shared content into the app's files dir
                            File dir = getFilesDir();
                            String fileName = null;

                            // The last path segment of the URI becomes the local file name. A path
                            // with no slash or ending in one gives no name, so nothing is copied
                            // and the toast is shown.
                            String path = inputUri.getPath();
                            int pos = path.lastIndexOf('/');
                            if (pos != -1) {
                                fileName = path.substring(pos + 1);
                            }

                            if (!TextUtils.isEmpty(fileName)) {
                                // A file of the same name already in the files directory is
                                // overwritten.
                                File writeFile = new File(dir + File.separator + fileName);
                                try {
                                    InputStream is = getContentResolver().openInputStream(inputUri);
                                    if (is != null) {
                                        OutputStream os = new FileOutputStream(writeFile);

                                        // The copy streams in 2048-byte chunks through buffered
                                        // wrappers until read returns -1.
                                        final int BUFFER_SIZE = 2048;
                                        byte[] buffer = new byte[BUFFER_SIZE];

                                        BufferedInputStream bis = new BufferedInputStream(is, BUFFER_SIZE);
                                        BufferedOutputStream bos = new BufferedOutputStream(os, BUFFER_SIZE);

                                        try {
                                            int read = 0;
                                            while ((read = bis.read(buffer, 0, buffer.length)) != -1) {
                                                bos.write(buffer, 0, read);
                                            }
                                            bos.flush();
                                        } finally {
                                            try {
                                                bos.close();
                                            } catch (IOException ignored) {
                                            }
                                            try {
                                                bis.close();
                                            } catch (IOException ignored) {
                                            }
                                        }

                                        is.close();
                                        os.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                targetPath = writeFile.getAbsolutePath();
                            }
                        }
                    }
                }

                // The target gets a one-element ArrayList holding the path under the "MAsrEyPR"
                // extra.
                if (targetPath != null) {
                    Intent it = new Intent(this, getTargetActivity());
                    it.putStringArrayListExtra("MAsrEyPR",
                            new ArrayList<>(Collections.singletonList(targetPath)));
                    this.startActivity(it);
                } else {
                    ToastUtils.show(R.string.ml);
                }
                // This activity finishes after every run, whether it found a path or not.
                finish();
            };
        }
        handler.post(shareTask);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (isFinishing()) {
            return;
        }
        // Recording the first request means later launches without a rationale go to the settings
        // dialog, not the system prompt.
        PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit().putInt("firstRequestP", 1).apply();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A different request code or any denied result closes the activity without handling the
        // share.
        if (requestCode != 1086 || !SystemUtils.verifyPermissions(grantResults)) {
            finish();
        } else {
            processShareIntent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsPermissionRetry) {
            // The flag is cleared before the check, so returning to the activity again does not
            // repeat the retry.
            needsPermissionRetry = false;
            if (SystemUtils.hasPermission(CollageMakerApplication.getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                processShareIntent();
            } else {
                finish();
            }
        }
    }

    /**
     * It holds the activity only weakly. Runnables given to post run directly and never reach
     * handleMessage, which only checks that the activity is still alive.
     */
    private static class ActivityHandler extends WeakHandler<ShareEntryActivity> {
        ActivityHandler(ShareEntryActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final Activity activity = (ShareEntryActivity) reference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
        }
    }
}
