/*
 * Wraps the base context through ContextWrapperHelper at attach time, serves resources from that
 * wrapped base context, and reports no permission rationale below API 23 without asking the
 * superclass.
 */
package com.torsavia.glitchvideo.application;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.ContextWrapperHelper;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ContextWrapperHelper.wrap(base));
    }

    @Override
    public Resources getResources() {
        return getBaseContext().getResources();
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && super.shouldShowRequestPermissionRationale(permission);
    }
}
