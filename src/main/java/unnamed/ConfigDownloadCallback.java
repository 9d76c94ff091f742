/*
 * Handles the outcome of the config download for CloudStoreManager. On success the downloaded file
 * is moved over the cached config, the time is stored, and the JSON is parsed and posted to the
 * manager's handler. On failure an event is logged and the handler is told. Both paths clear
 * manager.configUpdating, so a new update can start only after this one has ended.
 */
package unnamed;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.Preferences;

import java.io.File;

import org.json.JSONObject;

/**
 * Result of downloading update_config.json: the new file replaces the cached one, the time is
 * kept, and the catalogue versions in it are checked (message 209); a failure is reported as a
 * failed filter list (message 35).
 */
class ConfigDownloadCallback implements FileDownloader.Callback {
    private final CloudStoreManager manager;

    ConfigDownloadCallback(CloudStoreManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Object result) {
        try {
            File configFile = CloudStoreManager.getUpdateConfigFile();
            // The result is taken as the downloaded file's path. A null result or a failed rename
            // leaves the cached file, the stored time and the handler untouched.
            if (result != null && new File((String) result).renameTo(configFile)) {
                Preferences.getPreferences(CollageMakerApplication.getContext()).edit()
                        .putLong("lastUpdateConfigTime", System.currentTimeMillis()).apply();
                // A read or parse error falls into the catch and is only logged, so no message is
                // sent.
                JSONObject config = new JSONObject(androidx.core.app.c.a(configFile, "utf-8"));
                manager.handler.obtainMessage(209, config).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logException(e);
        } finally {
            // In finally, so every success path, throwing or not, frees the updating flag.
            manager.configUpdating.set(false);
        }
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onFailure(int code, Exception e) {
        Logger2.debug("CloudStoreManager", "update config failed, code = " + code);
        ViewHelper.logSelectContent(CollageMakerApplication.getContext(), "Error_Store_Config", "Config/" + (e == null ? "null" : e.getMessage()));
        manager.configUpdating.set(false);
        // The store shows its failure state (empty tip and reload), as after a failed filter list.
        manager.handler.sendEmptyMessage(35);
    }
}
