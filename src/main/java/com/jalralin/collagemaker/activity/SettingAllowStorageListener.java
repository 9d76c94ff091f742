/*
 * Links the storage-access prompt to SettingActivity. Accepting requests storage permission
 * through NetworkUtils. Dismissing removes the two store auto-show extras from the activity's
 * intent; unlike MainAllowStorageListener, it leaves the sticker sub-type extra in place.
 */
package com.jalralin.collagemaker.activity;

import com.jalralin.collagemaker.fragment.commonfragment.AllowStorageAccessFragment;

import unnamed.NetworkUtils;

class SettingAllowStorageListener implements AllowStorageAccessFragment.StorageAccessListener {
    final SettingActivity activity;

    SettingAllowStorageListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAllowStorage() {
        NetworkUtils.requestStoragePermission(activity);
    }

    @Override
    public void onDismiss() {
        if (activity.getIntent() != null) {
            activity.getIntent().removeExtra("STORE_AUTOSHOW_NAME");
            activity.getIntent().removeExtra("STORE_AUTOSHOW_TYPE");
        }
    }
}
