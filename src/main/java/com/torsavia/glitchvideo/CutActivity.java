/*
 * Screen where the user trims, reframes, colors and times a picked video before it moves on to
 * EditActivity. onCreate reads the input list and effect extras, builds the views, and creates a
 * VideoPlayer; that player supplies videoEditor, the preview target for every change. Each handler
 * writes its change to videoBean and pushes the same value to videoEditor, so the two stay in
 * step: tabs, the ratio list, the color and thumbnail adapters, and surface gestures.
 * onVideoPrepared must run before trimming works, because it sizes cutInfo, creates trimController
 * and reapplies the filter, rotation and ratio. The Next button sends the inputs and videoBean to
 * EditActivity.
 */
package com.torsavia.glitchvideo;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.activity.MainActivity;
import com.jalralin.collagemaker.appdata.AppState;
import com.jalralin.collagemaker.widget.StartPointSeekBar;
import com.torsavia.glitchvideo.application.AppActivity;
import com.torsavia.glitchvideo.edit.bean.VideoBean;
import com.torsavia.glitchvideo.edit.widget.VideoCutSeekBar;
import com.torsavia.glitchvideo.utils.widget.BubbleSeekBar;
import com.torsavia.glitchvideo.utils.widget.SpeedSeekBar;
import com.torsavia.videocore.bean.CutInfo;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.ColorAdapter;
import unnamed.CutTimeController;
import unnamed.FilterFactory;
import unnamed.FilterItem;
import unnamed.FilterParamListener;
import unnamed.Logger2;
import unnamed.RatioAdapter;
import unnamed.ScaleMode;
import unnamed.StringUtils;
import unnamed.SurfaceGestureDetector;
import unnamed.TextureUtils;
import unnamed.ThumbnailAdapter;
import unnamed.ToastUtils;
import unnamed.GlitchEffectFilter;
import unnamed.VideoPlayer;
import unnamed.ViewHelper;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Handles clicks for every view that registers it in onCreate, and is also the listener for the
 * ratio list, both color adapters, the thumbnail adapter and the surface gesture detector.
 */
public class CutActivity extends AppActivity implements View.OnClickListener, RatioAdapter.OnRatioSelectedListener,
        ColorAdapter.OnColorSelectedListener, SurfaceGestureDetector.Callback, ThumbnailAdapter.SelectionListener {
    private AppCompatCheckedTextView trimTab;
    private AppCompatCheckedTextView ratioTab;
    private AppCompatCheckedTextView backgroundTab;
    private AppCompatCheckedTextView speedTab;

    /**
     * Package-private so the static onVideoPrepared can find the trim labels inside it.
     */
    View trimPanel;
    private RelativeLayout ratioPanel;
    private View backgroundPanel;

    /**
     * Zoom indicator: onScale maps the current scale onto -50..50 here, and onRatioSelected resets
     * it to 0.
     */
    StartPointSeekBar startPoint;
    private RecyclerView ratioList;
    private SpeedSeekBar speedSeekBar;

    private CheckedTextView cutModeTab;
    private CheckedTextView effectModeTab;
    private CheckedTextView colorModeTab;
    private CheckedTextView overlayModeTab;

    private LinearLayout modePanel;
    private RecyclerView modeList;

    /**
     * Both color adapters report to onColorSelected, which clears the selection of one of them;
     * firstAdapter is built with true and secondAdapter with false.
     */
    ColorAdapter firstAdapter;
    ColorAdapter secondAdapter;
    ThumbnailAdapter thirdAdapter;

    VideoPlayer videoPlayer;
    /**
     * Taken from videoPlayer in onCreate and used by every handler to update the preview.
     */
    FilterParamListener videoEditor;
    /**
     * Stays null until onVideoPrepared runs, hence the null check in onDestroy.
     */
    CutTimeController trimController;

    TextView timeLabel;
    VideoCutSeekBar cutSeekBar;
    TextView valueLabel;
    private BubbleSeekBar bubbleSeekBar;

    /**
     * Holds the edit state (rotation, ratio index, scale, offsets, background) that is sent to
     * EditActivity.
     */
    VideoBean videoBean;
    /**
     * The same object is attached to videoBean and passed to videoPlayer and trimController, so
     * trim changes reach all three.
     */
    CutInfo cutInfo;

    /**
     * Set only when onVideoPrepared applies an effect; onPause pauses it when present.
     */
    GlitchEffectFilter pendingTask;

    /**
     * Read by onScale as the base sizes when it maps zoom onto the slider.
     */
    int videoWidth;
    int videoHeight;

    /**
     * Read from the intent in onCreate and forwarded unchanged to EditActivity; onVideoPrepared
     * fills inputIndexes when the intent gave none.
     */
    ArrayList<String> inputPaths;
    ArrayList<Integer> inputIndexes;
    int effectId;
    int effectType;

    /**
     * Picks one of two routes back. The byte extra defaults to 0 when absent, so only an explicit
     * 2 reopens CameraActivity with this intent's extras and finishes. Every other value starts
     * MainActivity.
     */
    final void goBack() {
        ViewHelper.logSelectContent(this, "Click_VideoCrop", "BtnBack");
        if (getIntent() != null && getIntent().getByteExtra("aTSv8iGm", (byte) 0) == 2) {
            startActivity(new Intent(CutActivity.this, CameraActivity.class)
                    .putExtras(getIntent()));
            finish();
        } else {
            Intent intent = new Intent();
            // CLEAR_TOP removes any activities above an existing MainActivity in the task, this
            // one included when MainActivity sits below it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FROM_EDIT", true);
            intent.setClass(CutActivity.this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same routing as the back button instead of simply finishing.
        goBack();
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks while finishing, so a late tap cannot launch a second activity.
        if (isFinishing()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ds:
                goBack();
                break;
            case R.id.pf:
                ViewHelper.logSelectContent(CutActivity.this, "Click_VideoCrop", "Btn_Next");
                Intent intent1 = new Intent(this, EditActivity.class);
                // Snaps near-default transforms before sending: offsets strictly inside ±0.05
                // become 0 and a scale strictly inside 0.95–1.05 becomes 1. For example, a scale
                // of 1.03 becomes 1.0, while 1.06 or an offset of exactly 0.05 is kept.
                if (videoBean.getOffsetX() < 0.05 && videoBean.getOffsetX() > -0.05) {
                    videoBean.setOffsetX(0.0f);
                }
                if (videoBean.getOffsetY() < 0.05 && videoBean.getOffsetY() > -0.05) {
                    videoBean.setOffsetY(0.0f);
                }
                if (videoBean.getScale() < 1.05 && videoBean.getScale() > 0.95) {
                    videoBean.setScale(1.0f);
                }
                // Uses the same extra keys that onCreate reads, so EditActivity gets the original
                // inputs and effect plus the edited videoBean.
                intent1.putStringArrayListExtra("MAsrEyPR", inputPaths);
                intent1.putIntegerArrayListExtra("p2D6pWz4", inputIndexes);
                intent1.putExtra("kzYBLJtL", effectId);
                intent1.putExtra("0E3a7Gtl", effectType);
                intent1.putExtra("YP7SrxvM", videoBean);
                startActivity(intent1);
                // Finishing here means Back from EditActivity does not return to this screen.
                finish();
                break;
            case R.id.gj:
                // Only the trim panel becomes INVISIBLE rather than GONE in the other tabs, so it
                // keeps its layout space while hidden.
                ViewHelper.logSelectContent(CutActivity.this, "Click_VideoCrop", "BottomMenu_Trim");
                trimPanel.setVisibility(View.VISIBLE);
                ratioPanel.setVisibility(View.GONE);
                backgroundPanel.setVisibility(View.GONE);
                speedSeekBar.setVisibility(View.GONE);
                trimTab.setChecked(true);
                ratioTab.setChecked(false);
                backgroundTab.setChecked(false);
                speedTab.setChecked(false);
                break;
            case R.id.fu:
                ViewHelper.logSelectContent(CutActivity.this, "Click_VideoCrop", "BottomMenu_Ratio");
                trimPanel.setVisibility(View.INVISIBLE);
                ratioPanel.setVisibility(View.VISIBLE);
                backgroundPanel.setVisibility(View.GONE);
                speedSeekBar.setVisibility(View.GONE);
                trimTab.setChecked(false);
                ratioTab.setChecked(true);
                backgroundTab.setChecked(false);
                speedTab.setChecked(false);
                break;
            case R.id.eq:
                ViewHelper.logSelectContent(CutActivity.this, "Click_VideoCrop", "BottomMenu_Background");
                trimPanel.setVisibility(View.INVISIBLE);
                ratioPanel.setVisibility(View.GONE);
                backgroundPanel.setVisibility(View.VISIBLE);
                speedSeekBar.setVisibility(View.GONE);
                trimTab.setChecked(false);
                ratioTab.setChecked(false);
                backgroundTab.setChecked(true);
                speedTab.setChecked(false);
                break;
            case R.id.gb:
                ViewHelper.logSelectContent(CutActivity.this, "Click_VideoCrop", "BottomMenu_Speed");
                trimPanel.setVisibility(View.INVISIBLE);
                ratioPanel.setVisibility(View.GONE);
                backgroundPanel.setVisibility(View.GONE);
                speedSeekBar.setVisibility(View.VISIBLE);
                trimTab.setChecked(false);
                ratioTab.setChecked(false);
                backgroundTab.setChecked(false);
                speedTab.setChecked(true);
                break;
            case R.id.g5:
                ViewHelper.logSelectContent(CutActivity.this, "Click_VideoCrop", "BottomMenu_Rotate");
                // Rotation steps through 0, 90, 180, 270 and back to 0. The static
                // TextureUtils.rotated90 flag is true for the two sideways angles.
                videoBean.setRotation((videoBean.getRotation() + 90) % 360);
                TextureUtils.rotated90 = videoBean.getRotation() == 90 ||
                        videoBean.getRotation() == 270;
                videoEditor.setRotation(videoBean.getRotation());
                break;

            case R.id.er:
                cutModeTab.setChecked(true);
                effectModeTab.setChecked(false);
                colorModeTab.setChecked(false);
                overlayModeTab.setChecked(false);
                // Since && binds tighter than ||, this resets when the panel is hidden and the
                // background type is above 5, or whenever an image background is set. The reset
                // sets type 1, clears the image and all three adapter selections, and puts the
                // slider at 10 with label "0".
                if (modePanel.getVisibility() != View.VISIBLE && videoBean.getBackgroundType() > 5
                        || !TextUtils.isEmpty(videoBean.getBackgroundImage())) {
                    videoBean.setBackgroundType(1);
                    videoEditor.setColor(1);
                    // Scale drops to 0.8 only when the ratio is ORIGINAL and scale and offsets are
                    // untouched, so a transform the user set is kept. The scale is passed to
                    // videoEditor.setAlpha, as onScale also does.
                    if (ScaleMode.VALUES[videoBean.getRatioIndex()] == ScaleMode.ORIGINAL && videoBean.getScale()
                            == 1.0f && videoBean.getOffsetY() == 0.0f && videoBean.getOffsetX() == 0.0f) {
                        videoBean.setScale(0.8f);
                        videoEditor.setAlpha(0.8f);
                    }
                    videoEditor.setLabel("");
                    valueLabel.setText("0");
                    videoBean.setBackgroundImage("");
                    thirdAdapter.setSelectedPosition(-1);
                    bubbleSeekBar.setProgress(10.0f);
                    firstAdapter.setSelectedPosition(-1);
                    secondAdapter.setSelectedPosition(-1);
                }
                modePanel.setVisibility(View.VISIBLE);
                modeList.setVisibility(View.GONE);
                break;
            case R.id.es:
                cutModeTab.setChecked(false);
                effectModeTab.setChecked(true);
                colorModeTab.setChecked(false);
                overlayModeTab.setChecked(false);
                // The effect, color and overlay tabs share the single modeList and swap its
                // adapter. Each adapter keeps its own selected position across swaps.
                modePanel.setVisibility(View.GONE);
                modeList.setVisibility(View.VISIBLE);
                modeList.setAdapter(firstAdapter);
                break;
            case R.id.et:
                cutModeTab.setChecked(false);
                effectModeTab.setChecked(false);
                colorModeTab.setChecked(true);
                overlayModeTab.setChecked(false);
                modePanel.setVisibility(View.GONE);
                modeList.setVisibility(View.VISIBLE);
                modeList.setAdapter(secondAdapter);
                break;
            case R.id.eu:
                cutModeTab.setChecked(false);
                effectModeTab.setChecked(false);
                overlayModeTab.setChecked(true);
                colorModeTab.setChecked(false);
                modePanel.setVisibility(View.GONE);
                modeList.setVisibility(View.VISIBLE);
                modeList.setAdapter(thirdAdapter);
                break;
            default:
                // Other ids go to showPanel, which handles only the four bottom tabs; anything
                // else is ignored.
                showPanel(v.getId());
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.log("tag", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a4);

        // The mode extra, default 1, is applied only when AppState is in home mode.
        if (AppState.isHomeMode())
            AppState.setMode(getIntent().getIntExtra("EXTRA_KEY_MODE", 1));

        inputPaths = getIntent().getStringArrayListExtra("MAsrEyPR");
        inputIndexes = getIntent().getIntegerArrayListExtra("p2D6pWz4");
        effectType = getIntent().getIntExtra("0E3a7Gtl", 0);
        effectId = getIntent().getIntExtra("kzYBLJtL", 0);
        // A fresh VideoBean with its CutInfo attached; the background type starts at 2.
        videoBean = new VideoBean();
        cutInfo = new CutInfo();
        videoBean.setCutInfo(cutInfo);
        videoBean.setBackgroundType(2);

        findViewById(R.id.ds).setOnClickListener(this);
        TextView doneButton = findViewById(R.id.pf);
        doneButton.setText(getString(R.string.mz));
        doneButton.setTypeface(ViewHelper.getAvenirTypeface(this));
        doneButton.setOnClickListener(this);
        findViewById(R.id.g5).setOnClickListener(this);
        trimTab = findViewById(R.id.gj);
        trimTab.setOnClickListener(this);
        ratioTab = findViewById(R.id.fu);
        ratioTab.setOnClickListener(this);
        backgroundTab = findViewById(R.id.eq);
        backgroundTab.setOnClickListener(this);
        speedTab = findViewById(R.id.gb);
        speedTab.setOnClickListener(this);
        trimPanel = findViewById(R.id.y3);
        cutSeekBar = trimPanel.findViewById(R.id.i8);
        ratioPanel = findViewById(R.id.rb);
        ratioList = findViewById(R.id.s_);
        startPoint = findViewById(R.id.re);
        // The two-space label prefix matches the labels onScale and onRatioSelected write.
        startPoint.setProgress(0.0);
        startPoint.setLabel("  0");
        ratioList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ratioList.setAdapter(new RatioAdapter(this));
        backgroundPanel = findViewById(R.id.du);
        modeList = backgroundPanel.findViewById(R.id.dv);
        modeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        firstAdapter = new ColorAdapter(this, true, this);
        secondAdapter = new ColorAdapter(this, false, this);
        thirdAdapter = new ThumbnailAdapter(this);
        cutModeTab = findViewById(R.id.er);
        effectModeTab = findViewById(R.id.es);
        colorModeTab = findViewById(R.id.et);
        overlayModeTab = findViewById(R.id.eu);
        modePanel = findViewById(R.id.o6);
        cutModeTab.setOnClickListener(this);
        effectModeTab.setOnClickListener(this);
        colorModeTab.setOnClickListener(this);
        overlayModeTab.setOnClickListener(this);
        bubbleSeekBar = findViewById(R.id.e1);
        valueLabel = findViewById(R.id.y6);
        bubbleSeekBar.setOnProgressChangedListener(new CutBubbleSeekListener(this));
        speedSeekBar = findViewById(R.id.u8);
        speedSeekBar.setListener(new CutSpeedListener(this));
        timeLabel = trimPanel.findViewById(R.id.za);
        timeLabel.setText("0:00.0");
        // The player shares cutInfo and gets two image views plus a playback listener that wraps
        // this activity.
        videoPlayer = new VideoPlayer(cutInfo, true, (ImageView) findViewById(R.id.qa), (ImageView) findViewById(R.id.ro), new CutPlaybackListener(this));
        GLSurfaceView glSurfaceView = findViewById(R.id.qb);
        // init must run before getFilterParamListener, since every later handler relies on
        // videoEditor.
        videoPlayer.init(getApplicationContext(), glSurfaceView, inputPaths, inputIndexes);
        videoEditor = videoPlayer.getFilterParamListener();
        if (!isFinishing()) {
            // A null or empty input list shows a toast and routes back; otherwise
            // VideoTrackChecker is started with this activity.
            if (inputPaths != null && !inputPaths.isEmpty()) {
                new VideoTrackChecker(this).start();
            } else {
                ToastUtils.show(R.string.ml);
                goBack();
            }
        }
        // These listeners are attached after the input check, even on the path that called goBack.
        startPoint.setOnSeekBarChangeListener(new CutStartPointListener(this));
        // Attaches to the surface; its callbacks are onTranslate, onScale and
        // onGestureStateChanged below.
        new SurfaceGestureDetector(glSurfaceView, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // trimController is released only if onVideoPrepared created it.
        videoPlayer.release();
        if (trimController != null) {
            trimController.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.pause();
        if (pendingTask != null) {
            pendingTask.pause();
        }
        // When finishing, the player is released at pause time, not only in onDestroy.
        if (isFinishing()) {
            videoPlayer.release();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Decodes the bottom tab saved by onSaveInstanceState: 0 trim, 1 ratio, 2 background,
            // 3 speed. getByte returns 0 for a missing key, so trim is the default.
            byte b = savedInstanceState.getByte("grgWJS3u");
            if (b == 0) {
                showPanel(R.id.gj);
            } else if (b == 1) {
                showPanel(R.id.fu);
            } else if (b == 2) {
                showPanel(R.id.eq);
            } else if (b == 3) {
                showPanel(R.id.gb);
            }
            // Second key for the background mode: 0 cut, 1 effect, 2 color, 3 overlay, with the
            // same view changes as the matching onClick branches.
            b = savedInstanceState.getByte("envwu");
            if (b == 0) {
                cutModeTab.setChecked(true);
                effectModeTab.setChecked(false);
                colorModeTab.setChecked(false);
                overlayModeTab.setChecked(false);
                modePanel.setVisibility(View.VISIBLE);
                modeList.setVisibility(View.GONE);
            } else if (b == 1) {
                cutModeTab.setChecked(false);
                effectModeTab.setChecked(true);
                colorModeTab.setChecked(false);
                overlayModeTab.setChecked(false);
                modePanel.setVisibility(View.GONE);
                modeList.setAdapter(firstAdapter);
                modeList.setVisibility(View.VISIBLE);
            } else if (b == 2) {
                cutModeTab.setChecked(false);
                effectModeTab.setChecked(false);
                colorModeTab.setChecked(true);
                overlayModeTab.setChecked(false);
                modePanel.setVisibility(View.GONE);
                modeList.setVisibility(View.VISIBLE);
                modeList.setAdapter(secondAdapter);
            } else if (b == 3) {
                cutModeTab.setChecked(false);
                effectModeTab.setChecked(false);
                overlayModeTab.setChecked(true);
                colorModeTab.setChecked(false);
                modePanel.setVisibility(View.GONE);
                modeList.setVisibility(View.VISIBLE);
                modeList.setAdapter(thirdAdapter);
            }
            // The image background is saved only when non-empty, so an absent key leaves videoBean
            // unchanged.
            if (!TextUtils.isEmpty(savedInstanceState.getString("78fefs"))) {
                videoBean.setBackgroundImage(savedInstanceState.getString("78fefs"));
                videoEditor.setLabel(videoBean.getBackgroundImage());
            }
        }
        // The parent restore runs after the custom restore has set up panels and tabs.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.resume();
        // With an image background, the editor gets color type 0 and the image name again, the
        // same pair onItemSelected sets.
        if (videoBean != null && !TextUtils.isEmpty(videoBean.getBackgroundImage())) {
            videoEditor.setColor(0);
            videoEditor.setLabel(videoBean.getBackgroundImage());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nested ternaries: the first checked tab among ratio, background and speed wins, and 0
        // (trim) is stored when none of them is checked.
        outState.putByte("grgWJS3u", (byte) (ratioTab.isChecked() ? 1 : backgroundTab.isChecked() ? 2 : speedTab.isChecked() ? 3 : 0));
        outState.putByte("envwu", (byte) (effectModeTab.isChecked() ? 1 : colorModeTab.isChecked() ? 2 : overlayModeTab.isChecked() ? 3 : 0));
        // The image name is stored only when set, which matches the isEmpty check on restore.
        if (!TextUtils.isEmpty(videoBean.getBackgroundImage())) {
            outState.putString("78fefs", videoBean.getBackgroundImage());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Same view changes as the four tab branches of onClick, analytics log included, so a restore
     * after recreation also logs a tab click.
     */
    private void showPanel(int i) {
        switch (i) {
            case R.id.gj:
                ViewHelper.logSelectContent(CutActivity.this, "Click_VideoCrop", "BottomMenu_Trim");
                trimPanel.setVisibility(View.VISIBLE);
                ratioPanel.setVisibility(View.GONE);
                backgroundPanel.setVisibility(View.GONE);
                speedSeekBar.setVisibility(View.GONE);
                trimTab.setChecked(true);
                ratioTab.setChecked(false);
                backgroundTab.setChecked(false);
                speedTab.setChecked(false);
                break;
            case R.id.fu:
                ViewHelper.logSelectContent(CutActivity.this, "Click_VideoCrop", "BottomMenu_Ratio");
                trimPanel.setVisibility(View.INVISIBLE);
                ratioPanel.setVisibility(View.VISIBLE);
                backgroundPanel.setVisibility(View.GONE);
                speedSeekBar.setVisibility(View.GONE);
                trimTab.setChecked(false);
                ratioTab.setChecked(true);
                backgroundTab.setChecked(false);
                speedTab.setChecked(false);
                break;
            case R.id.eq:
                ViewHelper.logSelectContent(CutActivity.this, "Click_VideoCrop", "BottomMenu_Background");
                trimPanel.setVisibility(View.INVISIBLE);
                ratioPanel.setVisibility(View.GONE);
                backgroundPanel.setVisibility(View.VISIBLE);
                speedSeekBar.setVisibility(View.GONE);
                trimTab.setChecked(false);
                ratioTab.setChecked(false);
                backgroundTab.setChecked(true);
                speedTab.setChecked(false);
                break;
            case R.id.gb:
                ViewHelper.logSelectContent(CutActivity.this, "Click_VideoCrop", "BottomMenu_Speed");
                trimPanel.setVisibility(View.INVISIBLE);
                ratioPanel.setVisibility(View.GONE);
                backgroundPanel.setVisibility(View.GONE);
                speedSeekBar.setVisibility(View.VISIBLE);
                trimTab.setChecked(false);
                ratioTab.setChecked(false);
                backgroundTab.setChecked(false);
                speedTab.setChecked(true);
                break;
        }
    }

    @Override
    public void onRatioSelected(int i) {
        // A new ratio discards the framing: scale goes to 1, both offsets to 0, the editor is
        // cleared and the slider returns to 0. The index must be valid in ScaleMode.VALUES.
        videoBean.setRatioIndex(i);
        videoEditor.setScaleMode(ScaleMode.VALUES[i]);
        videoBean.setScale(1.0f);
        videoBean.setOffsetX(0.0f);
        videoBean.setOffsetY(0.0f);
        videoEditor.clear();
        startPoint.setProgress(0.0);
        startPoint.setLabel("  0");
    }

    @Override
    public void onColorSelected(int i) {
        // Clears the other palette's selection according to the index: 60 clears firstAdapter,
        // while 10 or 56 clears secondAdapter.
        if (i > 56) {
            firstAdapter.setSelectedPosition(-1);
        } else {
            secondAdapter.setSelectedPosition(-1);
        }
        // A color replaces any image background, so the thumbnail selection and image name are
        // cleared too.
        videoBean.setBackgroundType(i);
        videoEditor.setColor(i);
        thirdAdapter.setSelectedPosition(-1);
        videoEditor.setLabel("");
        videoBean.setBackgroundImage("");
        if (ScaleMode.VALUES[videoBean.getRatioIndex()] == ScaleMode.ORIGINAL && videoBean.getScale()
                == 1.0f && videoBean.getOffsetY() == 0.0f && videoBean.getOffsetX() == 0.0f) {
            videoBean.setScale(0.8f);
            videoEditor.setAlpha(0.8f);
        }
    }

    // Called once the video is ready: sets up trimming and re-applies filter, rotation and ratio
    static void onVideoPrepared(CutActivity activity, int width, int height) {
        // Recomputed here because the flag is static and may still hold a value from earlier
        // rotation state.
        TextureUtils.rotated90 = activity.videoBean.getRotation() == 90 || activity.videoBean.getRotation() == 270;
        long duration = activity.videoPlayer.getDuration();
        activity.cutInfo.setTotalDuration(duration);
        // The cut length is the full duration unless that exceeds 14400000 ms, in which case it is
        // capped at 90000 ms. A 60000 ms video gets cut 60000 and end 60000; a 20000000 ms one
        // gets cut and end 90000. The int cast only sees values up to 14400000.
        activity.cutInfo.setCutDuration(duration > 14400000L ? 90000 : (int) duration);
        CutInfo info = activity.cutInfo;
        info.setEndTime((long) info.getCutDuration());
        activity.videoBean.setVideoWidth(width);
        activity.videoBean.setVideoHeight(height);
        activity.videoBean.setDisplayHeight(activity.videoPlayer.getDisplayHeight());
        // With no indexes from the intent, a single entry holding the total duration stands for
        // the whole clip.
        if (activity.inputIndexes == null) {
            activity.inputIndexes = new ArrayList<>(1);
            activity.inputIndexes.add(Integer.valueOf((int) activity.cutInfo.getTotalDuration()));
        }
        activity.cutSeekBar.setThumbnails(activity.inputPaths, activity.cutInfo.getTotalDuration(), activity.inputIndexes);
        TextView startLabel = activity.trimPanel.findViewById(R.id.ui);
        TextView endLabel = activity.trimPanel.findViewById(R.id.jh);
        // measure(0, 0) asks for the natural size with no constraints, so labelWidth is valid
        // before the first layout pass. The drag listener gets it with the margin and both label
        // params.
        startLabel.measure(0, 0);
        RelativeLayout.LayoutParams startParams = (RelativeLayout.LayoutParams) startLabel.getLayoutParams();
        RelativeLayout.LayoutParams endParams = (RelativeLayout.LayoutParams) endLabel.getLayoutParams();
        int margin = startLabel.getContext().getResources().getDimensionPixelSize(R.dimen.md);
        int labelWidth = startLabel.getMeasuredWidth();
        TextView durationLabel = activity.trimPanel.findViewById(R.id.i3);
        activity.trimController = new CutTimeController(activity.cutInfo, activity.cutSeekBar, activity.videoPlayer,
                startLabel, endLabel, durationLabel, 0,
                new CutLabelDragListener(activity, startParams, labelWidth, margin, startLabel, endParams, endLabel));
        // A filter is built only when the intent gave a non-zero effect type or id.
        if (activity.effectType != 0 || activity.effectId != 0) {
            FilterParamListener editor = activity.videoEditor;
            int type = activity.effectType;
            int id = activity.effectId;
            // Use the filter whose id matches the requested one, or a default filter
            FilterItem selected = null;
            for (FilterItem item : com.jalralin.collagemaker.filter.FilterFactory.getFilterItems(activity)) {
                if (item.getParams().getFilterId() == id) {
                    selected = item;
                    break;
                }
            }
            // An unmatched id falls back to a default FilterItem, so createSource always gets
            // parameters.
            if (selected == null) {
                selected = new FilterItem();
            }
            // The filter is kept in pendingTask so onPause can pause it.
            activity.pendingTask = FilterFactory.createSource(type, selected.getParams());
            editor.applyFilter(activity.pendingTask);
        }
        // Reapplies rotation and ratio stored in videoBean now that the video is prepared; the
        // default 0 values are skipped.
        if (activity.videoBean.getRotation() != 0) {
            activity.videoEditor.setRotation(activity.videoBean.getRotation());
        }
        if (activity.videoBean.getRatioIndex() != 0) {
            activity.videoEditor.setScaleMode(ScaleMode.VALUES[activity.videoBean.getRatioIndex()]);
        }
    }

    @Override
    public void onItemSelected(String name, int position) {
        // An image background uses type 0 and the same conditional 0.8 shrink as a color. Only the
        // two color adapters are cleared, so the thumbnail selection remains.
        videoBean.setBackgroundType(0);
        videoEditor.setColor(0);
        if (ScaleMode.VALUES[videoBean.getRatioIndex()] == ScaleMode.ORIGINAL && videoBean.getScale()
                == 1.0f && videoBean.getOffsetY() == 0.0f && videoBean.getOffsetX() == 0.0f) {
            videoBean.setScale(0.8f);
            videoEditor.setAlpha(0.8f);
        }
        videoBean.setBackgroundImage(name);
        videoEditor.setLabel(name);
        firstAdapter.setSelectedPosition(-1);
        secondAdapter.setSelectedPosition(-1);
    }

    @Override
    public void onTranslate(float f, float f2) {
        // The horizontal delta is negated and the vertical one added. Each offset is clamped to
        // [-2, 2]; for example 1.9 with f = -0.3 gives 2.2, clamped to 2.
        float float1 = videoBean.getOffsetX() + (-f);
        float float2 = videoBean.getOffsetY() + f2;
        if (float1 > 2) {
            float1 = 2;
        } else if (float1 < -2) {
            float1 = -2;
        }
        if (float2 > 2) {
            float2 = 2;
        } else if (float2 < -2) {
            float2 = -2;
        }
        // Returns early when clamping leaves the offsets unchanged, such as dragging further at
        // the edge, to avoid redundant editor updates.
        if (videoBean.getOffsetX() == float1 && videoBean.getOffsetY() == float2) {
            return;
        }
        videoBean.setOffsetX(float1);
        videoBean.setOffsetY(float2);
        videoEditor.setTranslation(float1, float2);
    }

    @Override
    public void onGestureStateChanged(boolean z) {
        // Lets the player know when a gesture starts or ends.
        videoPlayer.setGestureActive(z);
    }

    @Override
    public void onScale(float f) {
        // k is the proposed scale, the current scale times this gesture's factor. The slider shows
        // -50 below 0.5, -(1-k)*100 from 0.5 to 1 (0.75 gives -25), and 0..50 above 1.
        float k = videoBean.getScale() * f;
        double d = k;
        if (d > 1.0) {
            // Map zoom between 1 and "fill the view" onto 0..50 of the seek bar
            float ratio = (float) videoBean.getDisplayWidth() / videoBean.getDisplayHeight();
            float fitSize;
            int viewSize;
            if (ratio < 1.0f) {
                fitSize = videoHeight * ratio;
                viewSize = videoWidth;
            } else {
                fitSize = videoWidth / ratio;
                viewSize = videoHeight;
            }
            // Progress grows linearly up to the fill ratio. With display ratio 0.5, videoHeight
            // 1000 and videoWidth 800: fitSize 500, viewSize 800, quotient 1.6, so k = 1.3 gives
            // 0.3 / 0.6 * 50 = 25, capped at 50.
            float progress = (k - 1.0f) / (viewSize / fitSize - 1.0f) * 50.0f;
            if (progress > 50.0f) {
                progress = 50.0f;
            }
            startPoint.setProgress(progress < -50.0f ? -50.0 : progress);
            startPoint.setLabel(StringUtils.newBuilder("  ").append(String.format(Locale.ENGLISH, "%.0f", progress)).toString());
        } else if (d < 0.5) {
            startPoint.setProgress(-50.0);
            startPoint.setLabel("  -50");
        } else {
            startPoint.setProgress(-((1.0 - d) * 100.0));
            double percent = 100.0 * (d - 1.0);
            // Values between -1 and 0 would format as "-0" with %.0f, so they are shown as 0.
            if (percent < 0.0 && percent > -1.0) {
                percent = 0.0;
            }
            startPoint.setLabel(StringUtils.newBuilder("  ").append(String.format(Locale.ENGLISH, "%.0f", percent)).toString());
        }
        // The stored scale stays within [0.25, 4]. The lower bound tests d, the unclamped double
        // of k.
        if (k > 4) {
            k = 4;
        } else if (d < 0.25) {
            k = 0.25f;
        }
        // Only a real change is stored and sent to the editor through setAlpha.
        if (videoBean.getScale() != k) {
            videoBean.setScale(k);
            videoEditor.setAlpha(k);
        }
    }

}
