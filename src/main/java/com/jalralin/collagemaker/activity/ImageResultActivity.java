/*
 * Shows the outcome of a save and lets the user share, preview or play the result, in one of two
 * modes picked by the saveType extra. A value of 1 means a video save run by the SaveManager
 * singleton and reported through saveListener. Any other value means a photo grid save run by
 * PhotoGridManager, with this activity as its callback and name provider. Until the save ends, the
 * share items and the home button stay disabled. In video mode the listener is registered in
 * onCreate before any enqueue and removed in onDestroy; saveState and imagePath decide what
 * sharing and taps on the thumbnail do.
 */
package com.jalralin.collagemaker.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.c;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalralin.collagemaker.appdata.AppState;
import com.jalralin.collagemaker.appdata.EntryPoint;
import com.jalralin.collagemaker.appdata.FilePathStore;
import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.fragment.commonfragment.ImagePreviewFragment;
import com.jalralin.collagemaker.fragment.commonfragment.SubscribeProFragment;
import com.jalralin.collagemaker.fragment.commonfragment.WelcomeSubFragment;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;
import com.jalralin.collagemaker.widget.CircularProgressView;
import com.torsavia.glitchvideo.edit.save.SaveBean;
import com.torsavia.glitchvideo.edit.save.SaveHelper;
import com.torsavia.glitchvideo.edit.save.SaveManager;
import com.torsavia.xplayer.activities.PlayerActivity;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import unnamed.BackPressListener;
import unnamed.DensityUtils;
import unnamed.FileUtils;
import unnamed.HandlerUtils;
import unnamed.ItemClickSupport;
import unnamed.Logger2;
import unnamed.ShareTargetAdapter;
import unnamed.SpaceItemDecoration;
import unnamed.TextureUtils;
import unnamed.Trace;
import unnamed.ViewHelper;
import com.bumptech.glide.Glide;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Implements the photo-mode save callback and naming interfaces and the share-list click listener;
 * video mode uses the saveListener field instead.
 */
public class ImageResultActivity
        extends BaseResultActivity
        implements PhotoGridManager.SaveCallback,
        BackPressListener,
        PhotoGridManager.SaveNameProvider,
        ItemClickSupport.ItemClickListener {
    @BindView(R.id.ep)
    AppCompatImageView mBtnBack;
    @BindView(R.id.fg)
    AppCompatImageView mBtnHome;
    @BindView(R.id.sa)
    TextView mSaveText;
    @BindView(R.id.tl)
    RecyclerView mShareRecyclerView;
    @BindView(R.id.rv)
    ProgressBar mPreViewProgressbar;
    @BindView(R.id.rw)
    ImageView mImageThumbnail;
    @BindView(R.id.qf)
    LinearLayout mPreviewLayout;
    @BindView(R.id.rs)
    AppCompatImageView mImagePreview;
    @BindView(R.id.rt)
    FrameLayout mImagePreviewLayout;
    @BindView(R.id.sb)
    LinearLayout mSaveHintLayout;
    @BindView(R.id.sf)
    CircularProgressView mSaveProgressBar;
    @BindView(R.id.ru)
    TextView mSaveCompleteTV;
    @BindView(R.id.se)
    CircleProgressView saveProgress;
    @BindView(R.id.fp)
    ImageView playBtn;
    @BindView(R.id.sh)
    View saving_mask;

    @BindView(R.id.od)
    LinearLayout llVideo;
    @BindView(R.id.yx)
    TextView tvVideoSave;

    /**
     * Set once the panel closes and written to the instance state so it survives recreation.
     */
    private boolean homeButtonShown = false;

    /**
     * Limits the rate popup to once; it is saved and restored with the instance state, and forced
     * true before a resave after subscribing.
     */
    private boolean hasShownRatePopup = false;

    /**
     * Kept by onResume and onPause so that no rate popup is shown while the activity is in the
     * background.
     */
    private boolean paused;

    private ShareTargetAdapter shareAdapter;

    /**
     * Null before any photo save, empty while a completed save is handled, and the saved file's
     * path on success; in video mode it becomes the output path when the user shares.
     */
    private String imagePath;

    /**
     * Read from the launch extra with a default of 0, so a missing extra gives photo mode.
     */
    private int saveType;

    private SaveBean saveBean;
    /**
     * Used only in video mode: 1 while saving, 2 once the output is available (this gates sharing
     * and playback), 3 after a failed save.
     */
    private byte saveState;

    /**
     * Kept so that showSavedState can close the cancel prompt if the save finishes while the
     * prompt is open.
     */
    private Dialog cancelDialog;

    @Override
    public void onPanelClosed() {
        homeButtonShown = true;
        ViewHelper.setVisibilityIfChanged(mBtnHome, View.VISIBLE);
    }

    /**
     * Cancels pending grid tasks before exiting, so pressing back during a photo save stops that
     * save.
     */
    @Override
    public boolean handleBack() {
        PhotoGridManager.getInstance(this).cancelTasks();
        return exitHelper.handleExit(this, false);
    }

    @Override
    public String getDirectory() {
        return Preferences.getSavePath(this);
    }

    @Override
    public String getFileName() {
        return "GlitchCam_";
    }

    @Override
    public void onSaveStart(boolean includeBlur) {
        // do nothing
    }

    @Override
    public void onSaveComplete(int result, String savePath) {
        mBtnHome.setEnabled(true);
        imagePath = "";
        ViewHelper.setVisibleOrGone(mSaveCompleteTV, false);

        // Result 0 is the only success branch: it bumps the saved count, shows the rate popup at
        // most once, loads the thumbnail, swaps the save hint for the preview and enables sharing.
        if (result == 0) {
            int saveCount = Preferences.getSavedCount(this);
            Preferences.setSavedCount(this, saveCount + 1);

            if (!hasShownRatePopup && !paused) {
                presenter.showRatePopup(false, this);
                hasShownRatePopup = true;
            }

            this.imagePath = savePath;
            loadThumbnail();
            ViewHelper.setVisibleOrGone(mPreviewLayout, true);
            ViewHelper.setVisibleOrGone(mSaveHintLayout, false);
            mSaveProgressBar.reset();
            shareAdapter.setItemsEnabled( true);

            // Scanned only after the path is stored and the thumbnail load has started.
            FileUtils.scanFile(this, savePath);
            Logger2.debug("TesterLog-Save", "图片保存成功");
        } else if (result == 261) {
            c.a(this,
                    getString(R.string.md), result, null);
            ViewHelper.logSelectContent(this, "Error_Save", "OOM");
        } else if (result == 257) {
            c.a(this,
                    getString(R.string.qn), result);
            ViewHelper.logSelectContent(this, "Error_Save", "NoEnoughSpace");
        } else if (result == 256){
            c.a(this,
                    getString(R.string.qm), result);
            ViewHelper.logSelectContent(this, "Error_Save", "SDCardNotMounted");
        } else {
            c.a(this,
                    getString(R.string.qf), result, null);
            ViewHelper.logSelectContent(this, "Error_Save", "FailedForOtherReason_" + result);
        }
    }

    private void loadThumbnail() {
        // Hides the preview spinner after one second whether or not the thumbnail has loaded.
        HandlerUtils.postDelayed(() -> ViewHelper.setVisibilityIfChanged(mPreViewProgressbar, View.GONE), 1000L);

        // A 70dp square, converted to pixels for the screen's density.
        final int thumbnailSize = DensityUtils.dp2px(this, 70.0F);

        final ImageView progressbarView = mImagePreview;
        final ImageView thumbnailView = mImageThumbnail;
        // The field is copied to a local so the background thread works on the path as it was at
        // call time.
        final String imagePath = this.imagePath;
        // Nothing is loaded when no save has produced a path yet, which is the case while a save
        // is running.
        if (!TextUtils.isEmpty(imagePath)
                && thumbnailView != null) {
            new Thread(() -> ViewHelper.loadThumbnail(imagePath, thumbnailSize, thumbnailSize,
                    this, thumbnailView, progressbarView)).start();
        }
    }


    /**
     * The extra keys must match the ones onCreate reads; pass saveType 1 to open video mode.
     */
    public static void launch(Activity activity, SaveBean saveBean, int saveType) {
        activity.startActivity(
                new Intent(activity, ImageResultActivity.class)
                        .putExtra("KeuBzAo9", saveBean)
                        .putExtra("VdSave3654", saveType)
        );
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aa;
    }

    @Override
    protected String getScreenName() {
        return "ImageResultPageActivity";
    }

    /**
     * In video mode, subscription fragments get the back press first and finish() is the fallback;
     * in photo mode an open ImagePreviewFragment runs its animation instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (saveType==1){
            // While the saving mask is showing, back does nothing; the top-left button offers to
            // cancel instead.
            if (saving_mask!=null&&saving_mask.getVisibility()==View.VISIBLE){

            }else {
                final SubscribeProFragment subscribeProFragment=(SubscribeProFragment) c.a(this, SubscribeProFragment.class);
                final WelcomeSubFragment welcomeSubFragment=(WelcomeSubFragment) c.a(this, WelcomeSubFragment.class);
                if (subscribeProFragment!=null&&subscribeProFragment.isVisible()){
                    subscribeProFragment.handleBackPress();
                }else if (welcomeSubFragment!=null&&welcomeSubFragment.isVisible()){
                    welcomeSubFragment.handleBackPress();
                }else{
                    finish();
                }
            }
        }else{
            if (c.c(this, ImagePreviewFragment.class)) {
                ((ImagePreviewFragment) c.a(this, ImagePreviewFragment.class)).runEnterAnimation();
            } else {
                super.onBackPressed();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.debug("ImageResultPageActivity", "onCreate=" + this + ", savedInstanceState=" + savedInstanceState);
        Logger2.debug("ImageResultPageActivity", "isGridContainerItemValid=" + ItemUtils.hasImageItem());
        // When initFailed is set, everything below is skipped, including reading extras and
        // registering the save listener.
        if (initFailed) {
            return;
        }
        Intent intent = getIntent();
        saveType=intent.getIntExtra("VdSave3654",0);
        // 记录保存统计
        ViewHelper.logSelectContent(this, AppState.isCameraMode() ? "Edit_SaveType" : "Record_SaveType",
                saveType == 1 ? "Video" : "Photo");

        // If the bundle has a saved photo path, the photo branch reuses that file instead of
        // saving again.
        imagePath = savedInstanceState!=null ? savedInstanceState.getString("mSavedImagePath") : null;

        // Orientation 0 is LinearLayoutManager.HORIZONTAL, so the share targets scroll sideways.
        mShareRecyclerView.setLayoutManager(new LinearLayoutManager(this, 0,
                false));
        shareAdapter = new ShareTargetAdapter(this, saveType!=1);
        ItemClickSupport.addTo(mShareRecyclerView).setOnItemClickListener(this);
        mShareRecyclerView.setAdapter(shareAdapter);
        mShareRecyclerView.addItemDecoration(new SpaceItemDecoration());

        // True while a save is running or queued; the last lines of onCreate use it to hide the
        // share items and home and to show the progress text.
        boolean isTaskInvoked=false;
        if (saveType==1){
            saveBean = getIntent().getParcelableExtra("KeuBzAo9");
            mPendingAction = true;
            // With no bean there is nothing to save or show, so the activity closes at once.
            if (saveBean == null) {
                finish();
                return;
            }
            // If the space check on the save folder fails, the activity reports code 257 through
            // onSaveComplete and never registers the listener.
            if (!c.a(Preferences.getSavePath(this),100L)){
                Logger2.debug("ImageResultPageActivity", "保存图片时发现没有充分的磁盘空间");
                onSaveComplete(257,null);
                return;
            }else{
                ViewHelper.setVisibilityIfChanged(mPreViewProgressbar, View.GONE);
                ViewHelper.setVisibilityIfChanged(mImagePreview, View.GONE);
                ViewHelper.setVisibilityIfChanged(llVideo,View.VISIBLE);
                ViewHelper.setVisibilityIfChanged(playBtn, View.GONE);
                ViewHelper.setVisibilityIfChanged(mSaveText, View.GONE);
                tvVideoSave.setText(getString(R.string.qj));
                mBtnBack.setImageDrawable(getResources().getDrawable(R.drawable.ej));
                saveProgress.getDecimalFormat().setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                // Registered before any enqueue so that no progress or finish event for this task
                // is missed.
                SaveManager.getInstance().addListener(saveListener);
                saveState=1;
                // A task that is already running or queued (as after recreation) is simply
                // awaited; an existing valid output is shown as saved; anything else shows the
                // mask and queues a new save.
                if (SaveManager.getInstance().isCurrent(saveBean.taskId)||SaveManager.getInstance().isPending(saveBean.taskId)){
                    isTaskInvoked=true;
                }else if (TextureUtils.isValidFile(saveBean.outputPath,false)){
                    saveState=2;
                    showSavedState();
                }else {
                    isTaskInvoked=true;
                    saving_mask.setVisibility(View.VISIBLE);
                    SaveManager.getInstance().enqueue(saveBean);
                }
            }

        }else{
            mPendingAction = false;
            // 新开启任务
            isTaskInvoked = imagePath == null && ItemUtils.hasImageItem();

            // 初始化预览控件
            ViewHelper.setVisibilityIfChanged(mPreViewProgressbar, View.VISIBLE);
            ViewHelper.setVisibilityIfChanged(mImagePreview, View.VISIBLE);
            // 初始化保存控件
            ViewHelper.setVisibilityIfChanged(llVideo, View.GONE);
            // 开始任务
            if (isTaskInvoked) {
                PhotoGridManager photoGridManager = PhotoGridManager.getInstance(this);
                // Always null here, because a save starts only when imagePath is null.
                photoGridManager.setSavedImagePath(imagePath);
                photoGridManager.savePhotoGrid(this, this);
            } else if (!FileUtils.exists(imagePath)) {
                returnToMainActivity();
                return;
            }
            mSaveProgressBar.setAnimated(true);
            // An existing file shows the preview at once; a running save shows the hint and
            // progress instead.
            ViewHelper.setVisibleOrGone(mPreviewLayout, !isTaskInvoked);
            ViewHelper.capitalizeText(mSaveText, this);
            ViewHelper.setVisibleOrGone(mSaveHintLayout, isTaskInvoked);
        }
        ViewHelper.setVisibleOrGone(mSaveCompleteTV, isTaskInvoked);
        shareAdapter.setItemsEnabled( !isTaskInvoked);
        mBtnHome.setEnabled(!isTaskInvoked);
    }

    /**
     * SaveManager is a shared singleton, so each callback drops events that come after finishing
     * or that carry another task id.
     */
    private SaveManager.SaveListener saveListener=new SaveManager.SaveListener() {
        @Override
        public void onProgress(SaveManager.TaskInfo saveInfo) {
            Logger2.debug("ImageResultPageActivity","onConvertProgressChange");
            if (isFinishing()){
                return;
            }
            if (saveBean==null||saveInfo.getTaskId()!=saveBean.taskId){
                return;
            }
            // Moves the circular progress view to the task's reported progress.
            saveProgress.setValue((float)saveInfo.getProgress());
        }
        @Override
        public void onFinished(SaveManager.TaskInfo saveInfo,boolean succeed, int result ) {
            Logger2.debug("ImageResultPageActivity","onConvertFinish");
            if (isFinishing()){
                return;
            }
            if (saveBean==null||saveInfo.getTaskId()!=saveBean.taskId){
                return;
            }
            // On success, saveState is set to 2 before the UI is updated, so share and play work
            // even if the activity is being destroyed.
            if (succeed){
                saveState=2;
                if (!isFinishing()&&!isDestroyed()){
                    showSavedState();
                    int saveCount = Preferences.getSavedCount(ImageResultActivity.this);
                    Preferences.setSavedCount(ImageResultActivity.this, saveCount + 1);

                    if (!hasShownRatePopup && !paused) {
                        presenter.showRatePopup(false, ImageResultActivity.this);
                        hasShownRatePopup = true;
                    }
                }
            }else{
                saveState=3;
                if (!isFinishing()){
                    // Code 8881 shows a dialog whose button restarts MainActivity; code 834050
                    // shows a dialog whose button only finishes; any other failure finishes at
                    // once.
                    if (result==8881){
                        final androidx.appcompat.app.AlertDialog.Builder builder=new androidx.appcompat.app.AlertDialog.Builder(ImageResultActivity.this);
                        builder.setMessage(R.string.mx);
                        builder.setPositiveButton(R.string.m_,(dialog, which) -> {
                            // NEW_TASK together with CLEAR_TASK makes MainActivity the root of a
                            // fresh task and removes the activities already on the stack.
                            startActivity(new Intent(ImageResultActivity.this,MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        });
                        builder.show();
                    } else if (result==834050) {
                        final androidx.appcompat.app.AlertDialog.Builder builder=new androidx.appcompat.app.AlertDialog.Builder(ImageResultActivity.this);
                        builder.setMessage(R.string.ql);
                        builder.setPositiveButton(R.string.m_,(dialog, which) -> {
                            finish();
                        });
                        builder.show();
                    }else{
                        finish();
                    }
                }
            }
        }
        @Override
        public void onStarted(SaveManager.TaskInfo saveInfo) {
            Logger2.debug("ImageResultPageActivity","onConvertStart");
        }
        @Override
        public void onCancelled(SaveManager.TaskInfo saveInfo) {
            Logger2.debug("ImageResultPageActivity","onConvertCancel");
            if (!isFinishing()){
                finish();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // 记录进入
        ViewHelper.logUserFlow(this, EntryPoint.SAVE);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused=false;
        // Home stays disabled while a save runs, so the thumbnail is reloaded on resume only once
        // a save has finished.
        if (mBtnHome.isEnabled()) {
            loadThumbnail();
        }

        Logger2.debug("ImageResultPageActivity", "onResume pid=" + android.os.Process.myPid());
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("KEY_HAS_POPUP_RATE", hasShownRatePopup);
        outState.putBoolean("KEY_ENABLED_SHOW_BTN_HOME", homeButtonShown);
        // Restored both in onCreate and in onRestoreInstanceState; onCreate needs it earlier to
        // decide whether to start a new save.
        outState.putString("mSavedImagePath", this.imagePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        hasShownRatePopup = FilePathStore.readRatePopupFlag(savedInstanceState);
        homeButtonShown = FilePathStore.readHomeButtonFlag(savedInstanceState);
        imagePath = savedInstanceState.getString("mSavedImagePath");
    }

    @Override
    public void onItemClick(RecyclerView parent, RecyclerView.ViewHolder holder, int position, View v) {
       if (saveType==1){
            if (saveState==2) {
                imagePath=saveBean.outputPath;
                presenter.handleShareClick(this, holder, imagePath,saveType);
            }
        }else {
           presenter.handleShareClick(this, holder, imagePath,saveType);
       }
    }

    @OnClick({R.id.ep, R.id.fg, R.id.rs,R.id.rw})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ep:
                // During a video save, back asks for confirmation; confirming cancels the save,
                // and onCancelled then finishes the activity.
                if (saveType==1){
                    if (saving_mask!=null&&saving_mask.getVisibility()==View.VISIBLE){
                        final androidx.appcompat.app.AlertDialog.Builder builder=new androidx.appcompat.app.AlertDialog.Builder(this);
                        builder.setTitle(R.string.bx);
                        builder.setMessage(R.string.bw);
                        builder.setPositiveButton(R.string.tp, (dialog, which) -> {
                            if (!isFinishing()){
                                SaveManager.getInstance().cancel(saveBean);
                            }
                        });
                        builder.setNegativeButton(R.string.m3, null);
                        cancelDialog = builder.show();
                    }else {
                        finish();
                    }
                }else {
                    handleBack();
                    Logger2.debug("TesterLog-Result Page", "点击Back按钮");
                    ViewHelper.logSelectContent(this, "Click_Result", "BtnBack");
                    Trace.log("ResultPage:Back");
                }
                break;
            case R.id.fg:
                Logger2.debug("TesterLog-Result Page", "点击Home按钮");
                ViewHelper.logSelectContent(this, "Click_Result", "BtnHome");
                Trace.log("ResultPage:Home");
                returnToMainActivity();
                break;
            case R.id.rs:
                Logger2.debug("TesterLog-Result Page", "点击预览按钮");
                ViewHelper.logSelectContent(this, "Click_Result", "PreView");
                Trace.log("ResultPage:Review");
                showSingleImagePreview(imagePath);
                break;
            case R.id.rw:
                // Playback only; in photo mode, or before the video is saved, tapping the
                // thumbnail does nothing.
                if (saveType==1&&saveState==2){
                    final String videoPath=saveBean.outputPath;
                    Intent intent=new Intent(this,PlayerActivity.class);
                    intent.putExtra("hyfaY85R",videoPath);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registration, which only video mode performs.
        if (saveType==1){
            SaveManager.getInstance().removeListener(saveListener);
        }
    }

    /**
     * Switches video mode to the finished state: the progress area and mask are hidden, the play
     * button is shown, sharing and home are enabled, and the output file is loaded as a bitmap
     * into the thumbnail.
     */
    private void showSavedState(){
        llVideo.setVisibility(View.GONE);
        saving_mask.setVisibility(View.GONE);
        playBtn.setVisibility(View.VISIBLE);
        shareAdapter.setItemsEnabled( true);
        mBtnHome.setEnabled(true);
        mBtnBack.setImageDrawable(getResources().getDrawable(R.drawable.g6));
        // 加载缩略图
        Glide.with(this)
                .load(saveBean.outputPath)
                .asBitmap()
                .into(mImageThumbnail);
        // Closes an open cancel prompt, since there is no longer a save to cancel.
        if (cancelDialog!=null&&cancelDialog.isShowing()){
            cancelDialog.dismiss();
        }
    }

    @Override
    void onSubscribedWithoutPending() {
        // 删除旧文件后重新保存
        FileUtils.deleteFile(imagePath);
        // Scanning the deleted path lets the removal be seen; the path is then cleared so the
        // resave below passes null.
        FileUtils.scanFile(this, imagePath);
        imagePath = null;

        if (ItemUtils.hasImageItem()) {
            // Set first so that finishing the resave does not bring up the rate popup again.
            hasShownRatePopup = true;
            PhotoGridManager photoGridManager = PhotoGridManager.getInstance(this);
            photoGridManager.setSavedImagePath(imagePath);
            photoGridManager.savePhotoGrid(this, this);
        }
    }

    @Override
    public void onSubscribedWithPending() {
        // Copies the current bean with a new timestamp and a fresh output path, then relaunches in
        // video mode and closes this instance, so the new activity runs the save.
        SaveBean saveBean2=new SaveBean(saveBean,System.currentTimeMillis(),false, SaveHelper.newOutputPath());
        launch(this,saveBean2,1);
        finish();
    }

    @Override
    public void onSaveProgress(int progress) {
        // Progress arrives off the UI thread and is applied only if it moves forward; 40 arriving
        // after 55 is ignored.
        runOnUiThread(() -> {
            if (progress>mSaveProgressBar.getProgress()){
                mSaveProgressBar.setProgress(progress);
                mSaveCompleteTV.setText(progress+"%");
            }
        });
    }
}
