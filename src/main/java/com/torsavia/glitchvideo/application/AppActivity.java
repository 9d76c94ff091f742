/*
 * Counts live instances of activities built on this class in one static counter shared by all
 * subclasses, raised before super.onCreate and lowered after super.onDestroy.
 */
package com.torsavia.glitchvideo.application;

import android.os.Bundle;

public abstract class AppActivity extends BaseActivity {
    public static int instanceCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instanceCount ++;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instanceCount --;
    }
}
