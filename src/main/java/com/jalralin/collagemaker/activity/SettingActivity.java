/*
 * Three rows: the save folder, a high-resolution switch and the policy page. Picking a folder
 * needs storage permission first, so a tap takes one of three routes. It goes straight to the
 * system folder picker, to an explanation screen after an earlier denial, or to the system prompt,
 * whose grant opens the picker at once. The chosen tree Uri is resolved to a file path and stored
 * under "savePath" only when that names a valid directory; otherwise a toast shows and the old
 * path stays.
 */
package com.jalralin.collagemaker.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.c;

import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.fragment.commonfragment.AllowStorageAccessFragment;
import com.jalralin.collagemaker.fragment.commonfragment.SettingsDialogFragment;

import unnamed.AppUtils;
import unnamed.FileUtils;
import unnamed.NetworkUtils;
import unnamed.SystemUtils;
import unnamed.ViewHelper;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Settings: the folder pictures and videos are saved to (needs storage access), saving at high
 * resolution and the privacy policy.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Ties the folder picker's result to onActivityResult, which ignores every other request code.
     */
    private static final int REQUEST_SAVE_FOLDER = 5;

    private TextView savePathView;

    @Override
    protected String getScreenName() {
        return "SettingActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        savePathView = findViewById(R.id.setting_save_path_value);
        // Read once here; after a successful pick the label is set directly rather than read
        // again.
        savePathView.setText(Preferences.getSavePath(this));
        SwitchCompat highResolution = findViewById(R.id.setting_high_resolution);
        highResolution.setChecked(Preferences.isHighResolutionEnabled(this));
        highResolution.setOnCheckedChangeListener((button, checked) ->
                Preferences.getPreferences(this).edit().putBoolean("EnableHighResolution", checked).apply());
        findViewById(R.id.setting_back).setOnClickListener(this);
        findViewById(R.id.setting_save_path).setOnClickListener(this);
        findViewById(R.id.setting_policy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_back) {
            finish();
        } else if (id == R.id.setting_save_path) {
            ViewHelper.logSelectContent(this, "Click_Setting", "SavePath");
            chooseSaveFolder();
        } else if (id == R.id.setting_policy) {
            ViewHelper.logSelectContent(this, "Click_Setting", "Policy");
            startActivity(new Intent(this, PolicyActivity.class));
        }
    }

    /**
     * As on the home screen: after an earlier denial the explanation comes first, else the system
     * asks.
     */
    private void chooseSaveFolder() {
        if (NetworkUtils.hasStoragePermission(this)) {
            openFolderPicker();
        } else if (Preferences.hasDeniedStorage(this)) {
            AllowStorageAccessFragment fragment = c.b((AppCompatActivity) this);
            // When no fragment comes back, the tap ends here with neither a picker nor a prompt.
            if (fragment != null) {
                fragment.setListener(new SettingAllowStorageListener(this));
            }
        } else {
            NetworkUtils.requestStoragePermission(this);
        }
    }

    private void openFolderPicker() {
        try {
            // The folder picker returns a tree Uri, not a path; onActivityResult resolves it.
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_SAVE_FOLDER);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(getString(R.string.rd), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 2) {
            return;
        }
        if (NetworkUtils.isGranted(grantResults)) {
            // Granted: the picker opens straight away, so the user need not tap the row again.
            openFolderPicker();
            return;
        }
        // Remembered, so the next tap on the save row shows the explanation before asking the
        // system again.
        Preferences.setDeniedStorage(this, true);
        // Asked for the last time ("don't ask again"): only the app's settings can grant it now.
        if (!NetworkUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new SettingsDialogFragment().show(getSupportFragmentManager(), SettingsDialogFragment.class.getName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a missing result Uri or another request leaves the saved path as it
        // is.
        if (requestCode != REQUEST_SAVE_FOLDER || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri tree = data.getData();
        String path = null;
        try {
            // The tree Uri is first turned into the Uri of its root document, and that is what
            // gets resolved to a path.
            path = SystemUtils.getRealPathFromUri(this,
                    DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree)));
        } catch (Exception e) {
            // A failed lookup leaves path null and goes on to the directory check.
            e.printStackTrace();
        }
        if (FileUtils.isValidDirectory(path)) {
            Preferences.getPreferences(this).edit().putString("savePath", path).apply();
            savePathView.setText(path);
        } else {
            AppUtils.showToast(getString(R.string.rd), 0);
        }
    }
}
