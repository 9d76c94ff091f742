/*
 * Plays one video in a full-screen activity by driving a PlayerController built in onCreate from a
 * path passed as an intent extra. onCreate prepares the controller, and startPlayback, run from
 * onResume, restores state saved through PlayerStateManager before resuming it; onPause saves and
 * clears that state, then pauses the controller. Back, key, configuration, activity-result and
 * save-state events go to the controller first. Of the empty subclass hooks, this class itself
 * calls only onPlaybackPaused.
 */
package com.torsavia.xplayer.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.torsavia.inplayer.widget.PlayerController;

import java.io.File;

import unnamed.ImmersiveModeHelper;
import unnamed.PlayerStateManager;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class PlayerActivity extends AppCompatActivity {

    /**
     * Intent extra key under which callers pass the video file path read in onCreate.
     */
    private static final String EXTRA_VIDEO_PATH = "hyfaY85R";

    /**
     * True between onResume and onPause; onCreate checks it to decide whether to start playback at
     * once.
     */
    private boolean resumed;

    /**
     * Null until onCreate builds it; startPlayback finishes the activity if it is still null, and
     * other callbacks skip it.
     */
    private PlayerController player;
    /**
     * Guards the one-time setup in onCreate; onPause, onResume and onDestroy skip player work
     * while it is false.
     */
    private boolean initialized = false;

    private void startPlayback() {
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // Integer.MIN_VALUE read as an ARGB color is 0x80000000, black at half opacity, on
            // both the status and navigation bars.
            getWindow().setStatusBarColor(Integer.MIN_VALUE);
        }
        int currentApiVersion2 = android.os.Build.VERSION.SDK_INT;
        if (currentApiVersion2 >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Integer.MIN_VALUE);
        }

        if (player != null) {
            // Restore runs before player.onResume so the controller resumes with what onPause
            // stored via PlayerStateManager.save.
            PlayerStateManager.of(player).restore(this);

            player.onResume();
        }else{
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the window; does nothing once the activity is
     * finishing or has no window.
     */
    public void setKeepScreenOn(boolean keepScreenOn) {
        if (!isFinishing()) {
            final Window window = getWindow();
            if (window != null) {
                if (keepScreenOn) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (player != null) {
            player.onActivityResult();
        }
    }

    @Override
    public void onBackPressed() {
        // The controller gets the first chance to consume back; the activity closes only when it
        // returns false or is absent.
        if (player != null && player.onBackPressed()) {
            return;
        }
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (player != null) {
            player.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ff);

        if(initialized == false) {
            initialized = true;

            setKeepScreenOn(true);
            if (getIntent() != null) {
                // Callers must supply this extra: when it is absent s is null and new File(s)
                // throws NullPointerException.
                String s = getIntent().getStringExtra(EXTRA_VIDEO_PATH);

                ImmersiveModeHelper helper = new ImmersiveModeHelper(this);
                helper.hide(false);
                player = new PlayerController(this, helper);
                player.setTitle(new File(s).getName());
                player.setLooping(false);
                // Scale mode comes from default shared preferences under key xuWEdsJa, falling
                // back to 0 when unset.
                int defaultMode = PreferenceManager.getDefaultSharedPreferences(CollageMakerApplication.getAppContext()).getInt("xuWEdsJa", 0);
                player.setVideoScaleMode(defaultMode);
                player.setVideoPath(s);

                // prepare only readies the controller; playback starts in startPlayback, here if
                // onResume already ran, otherwise on the following onResume.
                player.prepare();
                if (resumed) {
                    startPlayback();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(initialized == false){
            return;
        }
        if (player != null) {
            player.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (player != null && player.onKeyDown(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // resumed is cleared before the initialized check so it always tracks the pause, even
        // without setup.
        resumed = false;
        if(initialized == false){
            return;
        }
        if (isFinishing()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // State is saved, then cleared, before the controller pauses; startPlayback restores it on
        // the next resume.
        PlayerStateManager.save(this, player);
        PlayerStateManager.clear(player);

        if (player != null) {
            player.onPause();
        }
        // Subclass hook runs after the controller has paused.
        onPlaybackPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if(initialized == false){
            return;
        }
        startPlayback();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (player != null) {
            player.onSaveInstanceState();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Empty hook for subclasses; this class does not call it, nor onPlayerError or
     * onPlayerComplete.
     */
    public void onPlayerReady() {
        //For subclasses
    }

    public void onPlayerError() {
        //For subclasses
    }

    public void onPlayerComplete() {
        //For subclasses
    }

    public void onPlaybackPaused() {
        //For subclasses
    }
}
