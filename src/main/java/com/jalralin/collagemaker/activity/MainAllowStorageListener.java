/*
 * Links the storage-access prompt to MainActivity. Accepting asks NetworkUtils to request storage
 * permission for the activity. Dismissing removes the store auto-show name, the store auto-show
 * type and the sticker sub-type extras from the activity's current intent, so later reads of that
 * intent no longer find them.
 */
package com.jalralin.collagemaker.activity;

import com.jalralin.collagemaker.fragment.commonfragment.AllowStorageAccessFragment;

import unnamed.NetworkUtils;

class MainAllowStorageListener implements AllowStorageAccessFragment.StorageAccessListener {
    final MainActivity activity;

    MainAllowStorageListener(MainActivity activity) {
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
            activity.getIntent().removeExtra("STICKER_SUB_TYPE");
        }
    }
}
