// Stand-in for the ad SDK's cross-promotion app wall, FunnyAdActivity (the maker's own SDK, not
// served). There is no promotion server here: the activity closes at once.
package com.jalralin.collagemaker.activity;

import android.app.Activity;
import android.os.Bundle;

public class FunnyAdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
