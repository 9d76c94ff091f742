/*
 * Hosts the video editing screen: it reads clip paths, per-clip durations and video settings from
 * the launching intent or from saved state, builds a VideoPlayer on a fresh GLSurfaceView, and
 * lets the user add press-and-hold glitch ranges, a colour filter, background music and text
 * overlays. Glitch and filter choices live in one EffectInfo whose changes go through
 * EffectHistory for undo and redo, and refreshEffects copies the result to the seek bar and to the
 * GlitchTimeline the renderer reads. The bottom tabs swap which adapter the shared RecyclerView
 * shows and which decorations and click handlers are attached to it. Saving packs the state into a
 * SaveBean, works out which clip and offset the cut starts and ends in, and hands it to the result
 * screen. The player can be released through an event and is rebuilt in onResume.
 */
package com.torsavia.glitchvideo;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.activity.ImageResultActivity;
import com.jalralin.collagemaker.activity.MainActivity;
import com.jalralin.collagemaker.advertisement.card.CardAdManager;
import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.filter.FilterFactory;
import com.jalralin.collagemaker.filter.FilterItemDecoration;
import com.jalralin.collagemaker.fragment.commonfragment.SubscribeProFragment;
import com.jalralin.collagemaker.fragment.commonfragment.UnLockStickerFragment;
import com.jalralin.collagemaker.fragment.commonfragment.UnlockEffectsFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageRemoveMarkFragment;
import com.jalralin.collagemaker.fragment.imagefragment.TextFragment;
import com.jalralin.collagemaker.photoproc.graphicsitems.BaseItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemView;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItemParcelable;
import com.torsavia.glitchvideo.application.AppActivity;
import com.torsavia.glitchvideo.edit.addtext.TextEditPanel;
import com.torsavia.glitchvideo.edit.addtext.VideoTextFragment;
import com.torsavia.glitchvideo.edit.bean.AudioCutterBean;
import com.torsavia.glitchvideo.edit.bean.VideoBean;
import com.torsavia.glitchvideo.edit.save.SaveBean;
import com.torsavia.glitchvideo.edit.save.SaveHelper;
import com.torsavia.glitchvideo.edit.widget.VideoEffectSeekBar;
import com.torsavia.glitchvideo.picker.PickerActivity;
import com.torsavia.glitchvideo.picker.ProgressTask;
import com.torsavia.glitchvideo.utils.widget.DragFrame;
import com.torsavia.videocore.bean.CutInfo;
import com.torsavia.videocore.bean.MultiVideoTrimInfo;
import com.torsavia.videocore.player.effect.EffectHistory;
import com.torsavia.videocore.player.effect.EffectInfo;
import com.torsavia.videocore.player.effect.EffectUtils;
import com.torsavia.videocore.player.effect.GlitchTimeInfo;
import com.torsavia.videocore.player.effect.GlitchTimeline;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AudioCutterTask;
import unnamed.BitmapCache2;
import unnamed.BitmapUtils;
import unnamed.CloudStoreManager;
import unnamed.DensityUtils;
import unnamed.DimensionUtils;
import unnamed.EffectAdapter;
import unnamed.FileUtils;
import unnamed.FilterAdapter3;
import unnamed.FilterItem;
import unnamed.FilterParamListener;
import unnamed.FilterParams;
import unnamed.GlitchItem;
import unnamed.GlitchEffectFilter;
import unnamed.ImageSourceAdapter;
import unnamed.ItemClickSupport;
import unnamed.Logger2;
import unnamed.PermissionUtils;
import unnamed.ReleasePlayerEvent;
import unnamed.RenderSize;
import unnamed.ScaleMode;
import unnamed.ShopFontFragment;
import unnamed.SpaceItemDecoration;
import unnamed.SourceRecord;
import unnamed.StoreDetailFragment;
import unnamed.StoreFontDetailFragment;
import unnamed.StoreFragment;
import unnamed.ThreadPools;
import unnamed.ToastUtils;
import unnamed.VideoPlayer;
import unnamed.ViewHelper;
import unnamed.VideoRenderer2;
import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Acts as the listener for its own views, glitch presses, seek bars, music source choices, audio
 * cutting, overlay item gestures and store downloads, so most callbacks below read and change the
 * same shared fields.
 */
public class EditActivity extends AppActivity implements View.OnClickListener, EffectAdapter.OnEffectListener,
        SeekBar.OnSeekBarChangeListener, ImageSourceAdapter.SourceListener, AudioCutterTask.Callback,
        ItemView.ItemViewListener, CloudStoreManager.DownloadListener {

    // 屏幕宽度的一半减去32dp，选中filter时作为滚动偏移
    protected int scrollOffset;
    /**
     * Thumbnail cache shared with the filter adapter; saveVideo reads filter previews from it by
     * the adapter's key prefix plus the filter name, and onDestroy clears it and sets it to null.
     */
    public BitmapCache2 bitmapCache;
    // glitch section
    private RecyclerView recyclerView;
    private EffectAdapter effectAdapter;
    private FilterItemDecoration filterDecoration;
    private SpaceItemDecoration spacingDecoration;
    RelativeLayout dragContainer;
    DragFrame dragFrame;
    private ImageView dragIcon;
    private TextView dragLabel, dragLabelCopy;
    /**
     * Undo and redo stack passed to every EffectUtils call that changes effectInfo; the undo and
     * redo buttons take their enabled state from its canUndo and canRedo.
     */
    EffectHistory effectHistory;
    /**
     * True when there are no glitch ranges to show; set from the intent index, recomputed from the
     * timeline's glitch count after undo and redo, and pushed to the effect adapter each time it
     * changes.
     */
    private boolean noGlitch;
    // filter section
    private FilterAdapter3 filterAdapter;
    private FilterParamListener filterParams;
    /**
     * Video settings from the intent or saved state; its CutInfo gives the cut start and duration
     * that bound every glitch range, and the whole bean is handed to the save step.
     */
    VideoBean videoBean;

    VideoPlayer player;
    private int playerWidth, playerHeight;
    private ImageView trimStartHandle, trimEndHandle;

    public ItemView itemView;
    /**
     * Cut start in the source timeline, in ms. Player positions are absolute, so this is
     * subtracted to get times relative to the cut, e.g. position 7000 with a start of 2000 gives
     * 5000.
     */
    int startTimeMs;
    /**
     * Cut length in ms, used for the thumbnail time, the total-time label, the seek bar range and
     * the initial random glitch range.
     */
    long durationMs;
    private boolean audioRemoved, hasWaterMark;

    /**
     * Enabled flag for pendingGlitchTime, taken from the glitch id when a range begins, passed to
     * EffectUtils.applyGlitch when it is committed, then reset to false.
     */
    private boolean glitchFlag;
    private View volumePanel;
    private ImageView volumeIcon;
    private TextView volumeValueText;
    private SeekBar volumeSeekBar, brightnessSeekBar;
    private LinearLayout.LayoutParams bubbleParams;
    /**
     * Last non-zero volume level, restored when the volume icon is tapped again after muting.
     */
    private int savedVolume;
    /**
     * previewing is true while text mode is on and is what isNotEditing returns; hasAudio is
     * written by the background track scan and by state restore.
     */
    private boolean previewing, hasAudio;
    /**
     * Set when the pressed glitch item is at position 0; it picks the message and button label of
     * the apply-to-whole-video dialog.
     */
    boolean clearSelected;
    private ImageSourceAdapter sourceAdapter;
    private AudioCutterTask audioTask;
    private AudioCutterBean audioCutter;
    private ArrayList<String> paths;
    /**
     * Per-clip durations in ms, in the same order as paths; onResume finishes the screen when this
     * is null or empty, and saveVideo uses it to map the cut onto individual clips.
     */
    private ArrayList<Integer> trimPositions;

    private TextEditPanel textEditor;
    public VideoTextFragment stickerEditor;
    /**
     * Guards the lazy EventBus registration in saveVideo so that register and the unregister in
     * onDestroy each happen at most once.
     */
    private boolean eventBusRegistered;
    private ImageView pickButton;
    private String selectPath;
    private View tipView;

    private View backButton;
    private CheckedTextView glitchTab;
    private CheckedTextView filterTab;
    private CheckedTextView musicTab;
    private CheckedTextView textTab;

    private View undoView;
    private View redoView;

    private View storeButton;
    private Bitmap thumbBitmap;
    private VideoEffectSeekBar effectSeekBar;
    private ViewGroup glContainer;
    private FrameLayout editContainer;
    private LinearLayoutManager layoutManager;
    private TextView currentTimeText, modeText;
    private TextView totalTimeText;
    /**
     * Holds the chosen filter clip and the glitch ranges; it is given to videoBean and read by the
     * seek bar, the timeline and the unlock check before saving.
     */
    private EffectInfo effectInfo;
    private GlitchTimeline glitchTimeline;
    boolean animating;
    /**
     * Glitch range being recorded while a glitch button is held; non-null means a press is in
     * progress, and applyGlitchTime commits it and sets it back to null.
     */
    private GlitchTimeInfo pendingGlitchTime;
    /**
     * Handles taps on the filter list only while the filter tab is checked and the tapped row is
     * not already selected. A remote filter whose lookup file is not on disk is downloaded first,
     * and onDownloadSuccess applies it later if it is still selected; otherwise it is applied at
     * once.
     */
    private ItemClickSupport.ItemClickListener itemClickListener = (parent, holder, position, v) -> {
        if (!filterTab.isChecked()) {
            return;
        }
        if (position != RecyclerView.NO_POSITION && position != filterAdapter.getSelectedIndex()) {
            final FilterItem item = filterAdapter.getItem(position);
            filterAdapter.setSelectedIndex(position);
            filterAdapter.notifyDataSetChanged();

            if (item.getRemoteUrl() != null && !FileUtils.exists(item.getParams().getLookupPath())) {
                Logger2.debug("EditPage", "onClickAdapter begin download");
                CloudStoreManager.getInstance().downloadFilter(item.getPackage(), item.getIndex());
            } else {
                applyFilter(item);
            }
        }
    };
    private TextView volumeBubble;
    /**
     * Only ever reset to false inside onGlitchPressed.
     */
    private boolean filterChangePending;
    private int bubbleOffset;
    private ImageView modeIcon;
    private boolean hideProHint;
    private Runnable task = new Runnable() {
        @Override
        public void run() {
        }
    };
    /**
     * While true, dispatchTouchEvent routes touches to the drag frame first; it is set when a
     * glitch press opens the drag overlay and cleared once the frame stops handling touches.
     */
    private boolean dragConsuming;
    /**
     * Glitch item of the latest press, reused by the apply-to-whole-video dialog.
     */
    GlitchItem lastGlitch;
    private int screenWidth;
    private ImageView settingsButton;
    TextView tipTextView;
    /**
     * Created once with glitchTimeline and reused when the player is rebuilt, so a new player
     * renders from the same timeline.
     */
    private GlitchEffectFilter helper;
    private TextView saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ad);
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        int memClass = activityManager.getMemoryClass();
        // Cache size grows with the app's memory class, e.g. 256 MB gives 256 / 24 = 10 entries; a
        // class below 24 would give 0, so it is raised to 1.
        int cacheSize = memClass / 24;
        if (cacheSize <= 0) {
            cacheSize = 1;
        }
        bitmapCache = new BitmapCache2(cacheSize);
        // 新进页面初始化
        paths = getIntent().getStringArrayListExtra("MAsrEyPR");
        trimPositions = getIntent().getIntegerArrayListExtra("p2D6pWz4");
        videoBean = getIntent().getParcelableExtra("YP7SrxvM");
        // Intent extras take priority; the saved bundle only fills values the intent no longer
        // supplies, using the same keys that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            if (paths == null) {
                paths = savedInstanceState.getStringArrayList("MAsrEyPR");
            }
            if (trimPositions == null) {
                trimPositions = savedInstanceState.getIntegerArrayList("p2D6pWz4");
            }
            if (videoBean == null) {
                videoBean = savedInstanceState.getParcelable("YP7SrxvM");
            }
        }

        // Effect state is built only when both the paths and the video settings exist; otherwise
        // the screen finishes right after this block and no views are set up.
        if (paths != null && videoBean != null) {
            final int glitchTimeIndex = getIntent().getIntExtra("0E3a7Gtl", 0);
            final int effectIndex = getIntent().getIntExtra("kzYBLJtL", 0);
            // A glitch index of 0 means the screen opens with no initial glitch.
            noGlitch = (glitchTimeIndex == 0);
            startTimeMs = videoBean.getCutInfo().getStartTime();
            durationMs = videoBean.getCutInfo().getDuration();

            ThreadPools.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread; the time passed is the middle of the cut, e.g.
                    // start 2000 and duration 10000 give 7000, and a bundled drawable is used when
                    // the result is null.
                    thumbBitmap = androidx.core.app.c.a(paths.get(0), (int) (durationMs / 2L + startTimeMs));
                    if (thumbBitmap == null)
                        thumbBitmap = BitmapUtils.decodeResource(getResources(), R.drawable.rd);
                }
            });

            effectHistory = new EffectHistory();
            effectInfo = new EffectInfo();
            videoBean.setEffectInfo(effectInfo);

            // Looks up the filter whose id matches the intent's effect index; when none matches, a
            // default FilterItem is set as the clip instead.
            if (effectIndex != 0) {
                FilterItem selected = null;
                for (FilterItem item : FilterFactory.getFilterItems(this)) {
                    if (item.getParams().getFilterId() == effectIndex) {
                        selected = item;
                        break;
                    }
                }
                if (selected == null) {
                    selected = new FilterItem();
                }
                effectInfo.setClip(selected);
            }
            // Seeds one random glitch range over the whole cut, from 0 to durationMs, recorded in
            // the history so it can be undone.
            if (glitchTimeIndex != 0) {
                effectInfo.setEnabled(unnamed.FilterFactory.hasFlag(glitchTimeIndex));
                EffectUtils.applyGlitch(effectInfo, effectHistory,
                        EffectUtils.createRandomGlitchTime(glitchTimeIndex, 0, (int) durationMs), effectInfo.isEnabled());
            }

            // The timeline is built with the cut start; onPrepared later gives it the filter clip
            // and the glitch ranges.
            glitchTimeline = new GlitchTimeline(videoBean.getCutInfo().getStartTime());
            // glitch
            effectAdapter = new EffectAdapter(this, this);
            effectAdapter.setNoGlitch(noGlitch);
            // filter
            filterAdapter = new FilterAdapter3(this, FilterFactory.getFilterItems(this), null, bitmapCache, "filter_", false);
            filterAdapter.setSelectable(true);
            // Marks the intent's filter id as selected so the filter list opens on it.
            filterAdapter.setSelectedId(effectIndex);
        }

        if (paths == null || videoBean == null) {
            finish();
        } else {
            screenWidth = DimensionUtils.getScreenWidth(this);
            editContainer = findViewById(R.id.hw);
            // 初始化itemView
            itemView = findViewById(R.id.ma);
            itemView.setItemListener(this);

            // 上方区域
            backButton = findViewById(R.id.ds);
            backButton.setOnClickListener(this);

            saveButton = findViewById(R.id.sa);
            saveButton.setOnClickListener(this);
            saveButton.setTypeface(ViewHelper.getMediumTypeface(this));

            // 底部按钮
            filterTab = findViewById(R.id.f9);
            filterTab.setOnClickListener(this);

            glitchTab = findViewById(R.id.fe);
            glitchTab.setOnClickListener(this);

            musicTab = findViewById(R.id.fl);
            musicTab.setOnClickListener(this);

            textTab = findViewById(R.id.gg);
            textTab.setOnClickListener(this);

            redoView = findViewById(R.id.gk);
            redoView.setOnClickListener(this);

            undoView = findViewById(R.id.fw);
            undoView.setOnClickListener(this);

            pickButton = findViewById(R.id.mb);
            storeButton = findViewById(R.id.gd);
            pickButton.setOnClickListener(this);
            storeButton.setOnClickListener(this);

            // Needs effectHistory and saveButton to exist, since it also refreshes the lock icon
            // on the save button.
            updateUndoRedo();

            tipView = findViewById(R.id.mo);
            tipView.setVisibility(Preferences.isShowTextNew(this) ? View.VISIBLE : View.GONE);

            // drag frame
            dragFrame = findViewById(R.id.j4);
            dragContainer = findViewById(R.id.s4);
            tipTextView = findViewById(R.id.yf);
            final View trashIcon = dragFrame.findViewById(R.id.a04);
            dragIcon = dragFrame.findViewById(R.id.icon);
            dragLabel = dragFrame.findViewById(R.id.p6);
            dragLabelCopy = dragFrame.findViewById(R.id.yp);
            final int[] index = {0};
            dragFrame.setSkipShow(true);
            dragFrame.setListener(new EditDragListener(this, trashIcon, index));

            // time indicator
            currentTimeText = findViewById(R.id.i4);
            totalTimeText = findViewById(R.id.j5);

            // 滚动视图
            recyclerView = findViewById(R.id.jc);
            WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
            // Worked value for the offset described above: a 1080 px wide display at density 3
            // gives 540 - 96 = 444 px.
            scrollOffset = outMetrics.widthPixels / 2 - DensityUtils.dpToPx(this, 32.0F);
            layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter((RecyclerView.Adapter) effectAdapter);
            // The effect adapter also receives the list's raw touches, alongside being its
            // adapter.
            recyclerView.addOnItemTouchListener((RecyclerView.OnItemTouchListener) effectAdapter);
            // Both decorations are built once and attached only when a tab needs them; the tab
            // handlers remove before adding so neither is attached twice.
            filterDecoration = new FilterItemDecoration(this, filterAdapter.getItems());
            filterDecoration.setShowDivider(false);
            spacingDecoration = new SpaceItemDecoration(10, 0, 0);
            recyclerView.addItemDecoration(effectAdapter.getItemDecoration());

            modeText = findViewById(R.id.xg);
            // video effect seekbar
            effectSeekBar = findViewById(R.id.jd);
            effectSeekBar.setGlitches(effectInfo.getGlitchTimes());
            effectSeekBar.setListener(new EditPlayerListener(this));

            String language = Preferences.getLanguage(this);
            // The Arabic layout uses a different settings button view; both ids take the same
            // branch in onClick.
            if ("العربية".equals(language)) { // 阿拉伯语
                settingsButton = findViewById(R.id.a07);
            } else {
                settingsButton = findViewById(R.id.a06);
            }
            settingsButton.setVisibility(View.VISIBLE);
            settingsButton.setOnClickListener(this);
            findViewById(R.id.a05).setOnClickListener(this);
            glContainer = findViewById(R.id.qc);
            initPlayer();
            // 检测有无声音
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    String path = paths.get(0);
                    MediaExtractor extractor = new MediaExtractor();
                    boolean hasAudio = false;
                    try {
                        extractor.setDataSource(path);
                        int numTracks = extractor.getTrackCount();
                        for (int i = 0; i < numTracks; i++) {
                            MediaFormat format = extractor.getTrackFormat(i);
                            String mime = format.getString(MediaFormat.KEY_MIME);
                            if (mime.startsWith("audio")) {
                                hasAudio = true;
                                break;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        extractor.release();
                    }
                    EditActivity.this.hasAudio = hasAudio;
                }
            }.start();
            // Registered here and removed in onDestroy, so filter download events reach this
            // screen while it exists.
            CloudStoreManager.getInstance().addDownloadListener(this);

            PreferenceManager.getDefaultSharedPreferences(CollageMakerApplication.getContext()).edit()
                    .putBoolean("Y2MjJtJ4", false).apply();
        }
    }

    /**
     * Builds a player for the cut, gives it a new GLSurfaceView and starts playback. It runs from
     * onCreate and again from onResume whenever the player has been released, so it removes any
     * earlier surface and reattaches the chosen music and speed, which a new player would
     * otherwise lack.
     */
    private void initPlayer() {
        trimEndHandle = findViewById(R.id.qa);
        trimStartHandle = findViewById(R.id.ro);
        player = new VideoPlayer(this.videoBean.getCutInfo(), true, trimEndHandle, trimStartHandle, new VideoPlayer.Listener() {
            @Override
            public void onSizeChanged(int width, int height) {
                // Stores the render size and updates the shared RenderSize before asking the
                // overlay view to redraw.
                playerWidth = width;
                playerHeight = height;
                RenderSize.update(width, height);
                setEditLayoutProgress(0);
            }

            @Override
            public void onProgress(long pos) {
                // Converts the absolute position to cut time before driving the seek bar, time
                // label, text overlays and item view; text overlays only follow along while the
                // text tab is checked.
                long posMs = pos - startTimeMs;
                effectSeekBar.setPlayhead(posMs);

                currentTimeText.setText(DimensionUtils.formatTime(posMs, true));

                if (textTab.isChecked()) {
                    VideoTextFragment frag = stickerEditor;
                    if (frag != null)
                        frag.onPositionChanged(posMs);
                }

                itemView.setPlaybackTime(posMs);
            }

            @Override
            public void onError() {
                finish();
            }

            @Override
            public void onPlayEnd() {
                // If playback reaches its end while a glitch is still held, the pending range is
                // committed here.
                if (pendingGlitchTime != null) {
                    applyGlitchTime();
                }
            }

            @Override
            public void onPrepared(int transX, int transY) {
                CutInfo cutInfo = videoBean.getCutInfo();
                // When a stored duration is zero, the player's duration fills it in. A video
                // longer than 14400000 ms has its end capped at 90000 ms; otherwise end and
                // duration equal the full length, e.g. 20000 ms gives end 20000 and duration
                // 20000.
                if (player != null && cutInfo.getVideoDuration() == 0L || cutInfo.getDuration() == 0L) {
                    long duration = player.getDuration();
                    cutInfo.setVideoDuration(duration);
                    cutInfo.setEndTime(duration > 14400000L ? 90000 : (int) duration);
                    cutInfo.setDuration((long) cutInfo.getEndTime());
                }
                // Rotation 90 or 270 sets the shared rotated flag that dimension helpers read.
                DimensionUtils.rotated90 = videoBean.getRotation() == 90 || videoBean.getRotation() == 270;
                // Only non-default settings are pushed to the filter params; a background image
                // path overrides any background colour by first resetting the colour to 0.
                if (videoBean.getRotation() != 0) {
                    filterParams.setRotation(videoBean.getRotation());
                }
                if (videoBean.getRatioIndex() != 0) {
                    filterParams.setScaleMode(ScaleMode.MODES[videoBean.getRatioIndex()]);
                }
                if (videoBean.getTranslateX() != 0.0F || videoBean.getTranslateY() != 0.0F) {
                    filterParams.setTranslation(videoBean.getTranslateX(), videoBean.getTranslateY());
                }
                if (videoBean.getScale() != 1.0F) {
                    filterParams.setScale(videoBean.getScale());
                }
                if (videoBean.getBackgroundColor() != 0) {
                    filterParams.setBackgroundColor(videoBean.getBackgroundColor());
                }
                if (!TextUtils.isEmpty(videoBean.getBackgroundPath())) {
                    filterParams.setBackgroundColor(0);
                    filterParams.setBackgroundImage(videoBean.getBackgroundPath());
                }
                // The timeline receives the filter and glitch ranges only once the player is
                // prepared, so rendering starts from the current effect state.
                glitchTimeline.setClipInfo(effectInfo.getClipInfo());
                glitchTimeline.setGlitchTimes(effectInfo.getGlitchTimes());
            }
        });
        // 添加preview
        GLSurfaceView oldSurface = glContainer.findViewById(R.id.qb);
        // A rebuilt player needs a fresh surface, so a surface left from an earlier player is
        // removed before the new one is added.
        if (oldSurface != null) {
            glContainer.removeView(oldSurface);
        }
        GLSurfaceView surfaceView = new GLSurfaceView(this);
        surfaceView.setId(R.id.qb);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Added at index 0 so it sits beneath the other views in the container.
        glContainer.addView(surfaceView, 0, params);
        // 调整itemView位置
        params = (RelativeLayout.LayoutParams) itemView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_START, R.id.qb);
        params.addRule(RelativeLayout.ALIGN_END, R.id.qb);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.qb);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.qb);
        itemView.setLayoutParams(params);
        // Init must follow adding the surface, because the surface is found by id; the filter
        // param listener can only be fetched after init.
        player.init(this.getApplicationContext(), (GLSurfaceView) findViewById(R.id.qb), paths, trimPositions);
        filterParams = player.getFilterParamListener();
        if (helper == null) {
            helper = new GlitchEffectFilter(glitchTimeline);
        }
        filterParams.setGlitchRenderer(helper);

        effectSeekBar.setDuration(paths, trimPositions, startTimeMs, durationMs);
        totalTimeText.setText(DimensionUtils.formatTime(durationMs, true));

        // Reattaches the music chosen before a rebuild, and a non-default speed.
        if (audioCutter != null) {
            player.setAudio(audioCutter);
        }
        if (videoBean.getSpeed() != 1.0f) {
            player.setSpeed(videoBean.getSpeed());
        }

        player.start();
    }

    private void updateUndoRedo() {
        undoView.setEnabled(effectHistory.canUndo());
        redoView.setEnabled(effectHistory.canRedo());
        updateProIcon();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (dragConsuming) {
            dragConsuming = dragFrame.handleTouch(event);
            if (!dragConsuming) {
                super.dispatchTouchEvent(event);
            }
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result for request 41426 retries saveVideo; 41427 is the PickerActivity
        // request started from the pick button, whose result gives the source adapter a local
        // music file and remembers the selected path for the next pick.
        if (requestCode == 41426) {
            if (resultCode == RESULT_OK) {
                saveVideo();
            }
        } else if (requestCode == 41427) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                if (sourceAdapter != null) {
                    sourceAdapter.setLocalFile(data.getData().getPath());
                    selectPath = data.getStringExtra("selectPath");
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (paths == null || videoBean == null) {
            finish();
            return;
        }
        if (audioTask != null && audioTask.hide()) {
            return;
        }
        if (androidx.core.app.c.c(this, SubscribeProFragment.class)) {
            SubscribeProFragment fragment = (SubscribeProFragment) androidx.core.app.c.a(this, SubscribeProFragment.class);
            fragment.handleBackPress();
            return;
        }
        UnLockStickerFragment f2 = (UnLockStickerFragment) androidx.core.app.c.a(this, UnLockStickerFragment.class);
        if (f2 != null) {
            androidx.core.app.c.d(this, UnLockStickerFragment.class);
            return;
        }
        UnlockEffectsFragment f3 = (UnlockEffectsFragment) androidx.core.app.c.a(this, UnlockEffectsFragment.class);
        if (f3 != null) {
            f3.handleBackPress();
            return;
        }
        if (androidx.core.app.c.c(this, ImageRemoveMarkFragment.class)) {
            ImageRemoveMarkFragment fragment = (ImageRemoveMarkFragment) androidx.core.app.c.a(this, ImageRemoveMarkFragment.class);
            fragment.handleBackPress();
            return;
        }
        StoreDetailFragment f4 = (StoreDetailFragment) androidx.core.app.c.a(this, StoreDetailFragment.class);
        if (f4 != null) {
            androidx.core.app.c.d(this, StoreDetailFragment.class);
            return;
        }
        StoreFragment f5 = (StoreFragment) androidx.core.app.c.a(this, StoreFragment.class);
        if (f5 != null) {
            androidx.core.app.c.d(this, StoreFragment.class);
            return;
        }
        StoreFontDetailFragment f6 = (StoreFontDetailFragment) androidx.core.app.c.a(this, StoreFontDetailFragment.class);
        if (f6 != null) {
            androidx.core.app.c.d(this, StoreFontDetailFragment.class);
            return;
        }
        ShopFontFragment f7 = (ShopFontFragment) androidx.core.app.c.a(this, ShopFontFragment.class);
        if (f7 != null) {
            androidx.core.app.c.d(this, ShopFontFragment.class);
            return;
        }
        TextFragment textFragment = (TextFragment) androidx.core.app.c.a(this, TextFragment.class);
        if (textFragment != null) {
            androidx.core.app.c.d(this, TextFragment.class);
            return;
        }

        if (exitTextMode()) { // 关闭text编辑状态
            return;
        }
        showExitDialog();
    }

    /**
     * The negative button confirms leaving: it releases all overlay items and returns to
     * MainActivity with CLEAR_TOP and a FROM_EDIT extra; the positive button just closes the
     * dialog.
     */
    private void showExitDialog() {
        ViewHelper.logSelectContent(this, "Click_VideoEditor", "BtnBack");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.d5);
        builder.setNegativeButton(R.string.d3, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 点击了Ok按钮
                if (!EditActivity.class.equals(MainActivity.class)) {
                    ItemUtils.releaseAll();
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("FROM_EDIT", true);
                    intent.setClass(EditActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        builder.setPositiveButton(R.string.bv, null);
        builder.show();
    }

    /**
     * Asks whether to apply lastGlitch to the whole video; the wording depends on whether the
     * pressed item was the clear item at position 0, and confirming calls applyGlitchToWholeVideo.
     */
    final void showApplyGlitchDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(clearSelected ? R.string.tc : R.string.td));
        builder.setPositiveButton(clearSelected ? getString(R.string.p1).toUpperCase() : getString(R.string.si).toUpperCase(),
                (dialog, which) -> applyGlitchToWholeVideo(lastGlitch));
        builder.setNegativeButton(getString(R.string.bv).toUpperCase(), (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the screen is finishing, since views and the player may already
        // be torn down.
        if (isFinishing()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ds:
                showExitDialog();
                break;
            case R.id.sa:
                ViewHelper.logSelectContent(this, "Click_VideoEditor", "Btn_Save");
                saveVideo();
                break;
            case R.id.f9:
                ViewHelper.logSelectContent(this, "Click_VideoEditor", "BottomMenu_Filter");
                showFilterPanel();
                break;
            // Switching to glitches removes the filter decoration and the filter click support, so
            // taps on the list no longer reach the filter click listener.
            case R.id.fe:
                ViewHelper.logSelectContent(this, "Click_VideoEditor", "BottomMenu_Glitch");
                showEffectPanel(true);
                recyclerView.removeItemDecoration(filterDecoration);
                ItemClickSupport.removeFrom(recyclerView);
                recyclerView.removeItemDecoration(spacingDecoration);
                pickButton.setVisibility(View.GONE);
                storeButton.setVisibility(View.GONE);
                break;
            // The spacing decoration is removed before being added, so repeated taps never stack
            // it.
            case R.id.fl:
                ViewHelper.logSelectContent(this, "Click_VideoEditor", "BottomMenu_Music");
                showMusicPanel(true);
                ItemClickSupport.removeFrom(recyclerView);
                recyclerView.removeItemDecoration(filterDecoration);
                recyclerView.removeItemDecoration(spacingDecoration);
                recyclerView.addItemDecoration(spacingDecoration);
                break;
            // The first visit to the text tab clears the stored new-feature hint and hides its
            // badge.
            case R.id.gg:
                ViewHelper.logSelectContent(this, "Click_VideoEditor", "BottomMenu_Text");
                Preferences.setShowTextNew(this, false);
                tipView.setVisibility(View.GONE);
                showVideoTextFragment();
                break;
            // Redo and undo change effectInfo through the history, then refreshEffects updates the
            // seek bar and timeline; noGlitch is recomputed from the timeline's glitch count, e.g.
            // undoing the only glitch leaves 0 and turns it back on.
            case R.id.gk:
                EffectUtils.redo(effectInfo, effectHistory);
                refreshEffects();
                if (effectAdapter != null) {
                    noGlitch = glitchTimeline == null || glitchTimeline.getGlitchCount() == 0;
                    effectAdapter.setNoGlitch(noGlitch);
                }
                break;
            case R.id.fw:
                EffectUtils.undo(effectInfo, effectHistory);
                refreshEffects();
                if (effectAdapter != null) {
                    noGlitch = glitchTimeline == null || glitchTimeline.getGlitchCount() == 0;
                    effectAdapter.setNoGlitch(noGlitch);
                }
                break;
            // The store opens over container kr with a slide animation and is added to the back
            // stack.
            case R.id.gd: {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out);
                StoreFragment fragment = new StoreFragment();
                transaction.replace(R.id.kr, fragment, StoreFragment.class.getName());
                transaction.addToBackStack((String) null);
                transaction.commit();
                break;
            }
            case R.id.mb: {
                Intent intent = new Intent(this, PickerActivity.class);
                intent.putExtra("YilIilI", 3);
                intent.putExtra("selectPath", selectPath);
                startActivityForResult(intent, 41427);
                break;
            }
            // Either settings button pauses playback and opens the watermark removal fragment if
            // it is not already shown.
            case R.id.a06:
            case R.id.a07:
                if (player != null) {
                    player.pause();
                }
                if (!androidx.core.app.c.c(this, ImageRemoveMarkFragment.class)) {
                    androidx.core.app.c.a(this, ImageRemoveMarkFragment.class, null, true, true, true);
                }
                break;
            case R.id.left:
                // Ignored when the video has no audio track. A tap mutes and remembers the level,
                // e.g. progress 60 is saved and the volume becomes 0; the next tap restores 60,
                // which the player receives as 0.6.
                if (!hasAudio) {
                    break;
                }
                if (volumeSeekBar.getProgress() != 0) {
                    savedVolume = volumeSeekBar.getProgress();
                    volumeSeekBar.setProgress(0);
                    volumeIcon.setImageDrawable(getResources().getDrawable(R.drawable.p0));
                    if (player != null) {
                        player.setVolume(0.0f);
                    }
                } else {
                    volumeSeekBar.setProgress(savedVolume);
                    volumeIcon.setImageDrawable(getResources().getDrawable(R.drawable.wd));
                    if (player != null) {
                        player.setVolume(savedVolume / 100.0f);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a SaveBean from the current state and opens the result screen. When effects that need
     * unlocking are in use and the check beside that test fails, it shows the unlock fragment
     * once, with the filter thumbnail, video thumbnail and glitch ranges, and returns without
     * saving.
     */
    private void saveVideo() {
        Logger2.debug("EditPage", "save myPlayer = " + player);
        if (player == null) {
            return;
        }

        if (effectInfo.isActive() && !androidx.core.app.c.h(this)) {
            if (!androidx.core.app.c.c(this, UnlockEffectsFragment.class)) {
                final UnlockEffectsFragment fragment = new UnlockEffectsFragment();
                androidx.core.app.c.a(this, fragment, UnlockEffectsFragment.class, R.id.ks, true, true);
                FilterItem filterItem = effectInfo.getClip();
                Bitmap filterThumb = null;
                if (filterItem != null) {
                    filterThumb = bitmapCache.get(filterAdapter.getCacheKeyPrefix() + filterItem.getName());
                }
                fragment.setEffects(effectInfo.getClip(), thumbBitmap, filterThumb, effectInfo.getGlitchTimes());
            }
            return;
        }

        // Current video and music volumes and the chosen music are stored on videoBean so the save
        // step can reproduce them.
        videoBean.setVolume(player.getVolume());
        videoBean.setAudioCutter(audioCutter);

        // Registration is needed so onReleasePlayerEvent can receive the release request; it
        // happens on the first save only.
        if (!eventBusRegistered) {
            eventBusRegistered = true;
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }

        // Only text items that report a change are packed as parcelables; stickers stays null when
        // there are no items at all.
        List<BaseItem> textItems = ItemUtils.getItems();
        ArrayList<TextItemParcelable> stickers = null;
        if (textItems != null && !textItems.isEmpty()) {
            stickers = new ArrayList<>(textItems.size());
            for (BaseItem item : textItems) {
                if (ItemUtils.isTextChanged(CollageMakerApplication.getContext(), item)) {
                    stickers.add(((TextItem) item).toParcelable());
                }
            }
        }
        videoBean.setMusicVolume(player.getMusicVolume());
        // The audio flag passed here is true only when the audio has not been removed and there is
        // no watermark.
        SaveBean result = new SaveBean(System.currentTimeMillis(), paths.toArray(new String[0]),
                videoBean, !audioRemoved && !hasWaterMark, SaveHelper.newOutputPath(), stickers);
        // A single video without trim data gets one entry equal to the player's full duration.
        if (trimPositions == null && player != null && paths.size() == 1) { // 单视频
            trimPositions = new ArrayList<>(1);
            trimPositions.add((int) player.getDuration());
        }
        final ArrayList<Integer> array = trimPositions;
        int totalDurationMs = 0;
        MultiVideoTrimInfo trimInfo = result.trimInfo;
        trimInfo.startIndex = 0;
        trimInfo.endIndex = result.paths.length - 1;
        // Walks the clip durations with a running total to find the clip and in-clip offset of the
        // cut's start and end. Example: clips [5000, 8000, 4000], cut 6000 to 12000: after clip 0
        // the total is 5000, too small; after clip 1 it is 13000, so start is clip 1 at 6000 -
        // 5000 = 1000 and end is clip 1 at 12000 - 5000 = 7000.
        if (array != null && result.paths.length == array.size() && result.videoBean.getCutInfo() != null) {
            CutInfo info = result.videoBean.getCutInfo();
            int index = 0;
            for (int duration : array) {
                totalDurationMs += duration;
                // The start uses < and the end <=, so a start exactly on a clip boundary lands in
                // the next clip; e.g. clips [5000, 8000] with start 5000 give clip 1 at offset 0.
                // Each side is set only while its offset still equals -1.
                if (result.trimInfo.startOffset == -1 && info.getStartTime() < totalDurationMs) {
                    result.trimInfo.startIndex = index;
                    result.trimInfo.startTime = result.trimInfo.startOffset = info.getStartTime() - (totalDurationMs - duration);
                }

                if (result.trimInfo.endOffset == -1 && info.getEndTime() <= totalDurationMs) {
                    result.trimInfo.endIndex = index;
                    result.trimInfo.endTime = result.trimInfo.endOffset = info.getEndTime() - (totalDurationMs - duration);
                    break;
                }
                index++;
            }
        }
        ImageResultActivity.launch(this, result, 1);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (player == null) {
            return;
        }

        if (progress == 0) {
            volumeValueText.setText(R.string.m9);
            volumeIcon.setImageDrawable(getResources().getDrawable(R.drawable.p0));
        } else {
            volumeValueText.setText(progress + "%");
            volumeIcon.setImageDrawable(getResources().getDrawable(R.drawable.wd));
            if (player.getVolume() == 0.0f) {
                volumeIcon.setImageResource(R.drawable.wd);
            }
        }
        player.setVolume((float) progress / 100);

        // Moves the bubble over the thumb. The step is computed on ints, e.g. width 620 and
        // padding 20 give 6 px per step, so progress 50 sits 300 px plus the icon and padding
        // offset from the left.
        if (volumeBubble.getVisibility() == View.VISIBLE) {
            int padding = volumeSeekBar.getPaddingLeft();
            float perWidth = (volumeSeekBar.getMeasuredWidth() - padding) / 100;
            int offset = volumeIcon.getMeasuredWidth() + padding - volumeBubble.getMeasuredWidth() / 2;
            bubbleParams.leftMargin = (int) (perWidth * progress + offset);
            volumeBubble.setLayoutParams(bubbleParams);
            volumeBubble.setText("" + progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The bubble is shown only while the thumb is being dragged.
        volumeBubble.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        volumeBubble.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Releases the player, adapters, audio cutter, the EventBus subscription and the download
        // listener, then clears the bitmap cache and sets it to null.
        super.onDestroy();
        if (player != null) {
            player.release();
        }
        if (effectAdapter != null) {
            effectAdapter.release();
        }
        if (sourceAdapter != null) {
            sourceAdapter.release();
        }
        if (audioTask != null) {
            audioTask.release();
            audioTask = null;
        }
        if (eventBusRegistered) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
            eventBusRegistered = false;
        }
        CloudStoreManager.getInstance().removeDownloadListener(this);
        if (bitmapCache != null) {
            bitmapCache.clear();
            bitmapCache = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReleasePlayerEvent(ReleasePlayerEvent event) {
        Logger2.debug("EditPage", "releasePlayerForSave");
        if (player != null) {
            player.onPause();
            player.release();
            player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PermissionUtils.pause();
        CardAdManager.getInstance().pause(4);

        if (paths == null || videoBean == null) {
            return;
        }

        if (player != null) {
            player.onPause();
        }
        helper.pause();
        if (audioTask != null) {
            audioTask.pause();
        }
        if (isFinishing()) {
            if (player != null) {
                player.release();
            }

            if (audioTask != null) {
                audioTask.release();
                audioTask = null;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            androidx.core.app.c.d(this, UnlockEffectsFragment.class);
            hasAudio = savedInstanceState.getBoolean("videoHasAudio");
            if (!hasAudio) {
                updateAudioViews(true, false);
            }
            hasWaterMark = savedInstanceState.getBoolean("hasWaterMark");
            setHasWaterMark(hasWaterMark);
            byte status = savedInstanceState.getByte("89zWJS3u");
            if (status == 1) {
                showFilterPanel();
            } else if (status == 2) {
                showMusicPanel(true);
            } else if (status == 3) {
                showVideoTextFragment();
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (trimPositions == null || trimPositions.isEmpty()) {
            finish();
        } else {
            boolean existAll = true;
            for (String path : paths) {
                try {
                    if (TextUtils.isEmpty(path)
                            || !new File(path).exists()) {
                        existAll = false;
                        break;
                    }
                } catch (Exception e) {
                    existAll = false;
                    break;
                }
            }
            if (!existAll) {
                ToastUtils.show(R.string.ml);
                finish();
            }
        }

        // The watermark state is true when already set or when the check beside it passes; it also
        // hides the settings button.
        setHasWaterMark(hasWaterMark || androidx.core.app.c.h(this));
        PermissionUtils.resume();
        CardAdManager.getInstance().scheduleRefresh(4);
        CardAdManager.getInstance().load(1);

        if (paths == null || videoBean == null) {
            return;
        }
        if (player == null) {
            initPlayer();
        }
        player.onResume();
        if (!TextUtils.isEmpty(videoBean.getBackgroundPath())) {
            filterParams.setBackgroundColor(0);
            filterParams.setBackgroundImage(videoBean.getBackgroundPath());
        }
        if (sourceAdapter != null) {
            sourceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("YP7SrxvM", videoBean);
        outState.putStringArrayList("MAsrEyPR", paths);
        outState.putIntegerArrayList("p2D6pWz4", trimPositions);
        outState.putBoolean("videoHasAudio", hasAudio);
        outState.putBoolean("hasWaterMark", hasWaterMark);
        // Records the open tab as 1 filter, 2 music, 3 text or 0 otherwise, so
        // onRestoreInstanceState can reopen it.
        outState.putByte("89zWJS3u", (byte) (filterTab.isChecked() ? 1 : (musicTab.isChecked() ? 2 : (textTab.isChecked() ? 3 : 0))));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    /**
     * Enters text mode: the canvas size is updated even when it returns early, then playback
     * pauses before the editor seeks to the current cut time, the trim handles, save and back
     * buttons are hidden, and progress updates come every 10 instead of every 50.
     */
    private void showVideoTextFragment() {
        PhotoGridManager.setCanvasSize(itemView.getWidth(), itemView.getHeight());

        if (player == null || textTab.isChecked()) {
            return;
        }

        if (editContainer.getVisibility() != View.VISIBLE) {
            editContainer.setVisibility(View.VISIBLE);
        }

        player.setTextMode(true);

        if (stickerEditor == null) {
            // The text editor fragment is created once and reused on later visits.
            stickerEditor = VideoTextFragment.newInstance(videoBean, paths, trimPositions);
        }
        textTab.setChecked(true);

        player.pause();
        player.setSeekEnabled(true);
        stickerEditor.seekTo(player.getCurrentPosition() - startTimeMs);

        stickerEditor.disableTimeline();
        previewing = true;

        if (trimStartHandle != null && trimEndHandle != null && player != null) {
            player.setControlsHidden(true);
            player.setProgressInterval(10);
            trimStartHandle.setVisibility(View.GONE);
            trimEndHandle.setVisibility(View.GONE);
        }
        saveButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.hw, stickerEditor, null);
        fragmentTransaction.commit();
    }

    /**
     * Leaves text mode if it is on, restoring the controls, the 50 progress interval and the
     * buttons; the trim handles reappear only while playback is paused. Returns whether anything
     * was closed, which lets onBackPressed stop there.
     */
    public boolean exitTextMode() {
        if (stickerEditor != null && textTab.isChecked()) {
            editContainer.setVisibility(View.GONE);
            textTab.setChecked(false);
            textEditor.deselectItem(ItemUtils.getSelectedTextItem());
            ItemUtils.clearSelection();
            setEditLayoutProgress(0);
            previewing = false;

            if (trimStartHandle != null && trimEndHandle != null && player != null) {
                player.setControlsHidden(false);
                player.setProgressInterval(50);
                if (!player.isPlaying()) {
                    trimStartHandle.setVisibility(View.VISIBLE);
                    trimEndHandle.setVisibility(View.VISIBLE);
                }
            }
            saveButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);

            if (player != null) {
                player.setTextMode(false);
            }
            return true;
        }
        return false;
    }

    public void pausePlayer() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void showTextFragment() {
        if (!isFinishing() && !androidx.core.app.c.b(this, TextFragment.class)) {
            androidx.core.app.c.a(this, TextFragment.class, null, R.id.wy, true, true);
        }
    }

    /**
     * The callback is handed to the player; it is dropped when the player has been released.
     */
    public void capturePlayerFrame(VideoRenderer2.BitmapListener callback) {
        if (player != null) {
            player.setCaptureCallback(callback);
        }
    }

    public void setTextEditPanel(TextEditPanel panel) {
        textEditor = panel;
    }

    public void onTextItemChanged(TextItem item) {
        if (stickerEditor != null) {
            stickerEditor.showItem(item);
        }
    }

    @Override
    public void onTouchDownItemAction(View touchView, BaseItem oldItem, BaseItem newItem) {
        if (oldItem == newItem) {
            return;
        }
        if (oldItem instanceof TextItem) {
            textEditor.deselectItem((TextItem) oldItem);
        }
        if (newItem instanceof TextItem) {
            textEditor.onItemSelected((TextItem) newItem, true);
        }
        if (oldItem instanceof TextItem && newItem instanceof TextItem) {
            Fragment fragment = androidx.core.app.c.a(this, TextFragment.class);
            if (fragment != null) {
                ((TextFragment) fragment).updatePanels((TextItem) newItem);
            }
        }
    }

    @Override
    public void onClickDeleteWaterAction(View touchView) {

    }

    @Override
    public void onSelectedAgainItemAction(View touchView, BaseItem item) {

    }

    @Override
    public void onClickCopyItemAction(View touchView, BaseItem item) {

    }

    @Override
    public void onClickRotateItemAction(View touchView, BaseItem item) {

    }

    @Override
    public void onSingleTapItemAction(View v, BaseItem oldItem, BaseItem newItem) {

    }

    @Override
    public void onClickDeleteItemAction(View touchView, BaseItem item) {
        if (item instanceof TextItem) {
            ItemUtils.removeItem(item);
            androidx.core.app.c.d(this, TextFragment.class);
            onTextItemRemoved((TextItem) item);
        }
    }

    @Override
    public void onClickMirrorItemAction(View touchView, BaseItem item) {

    }

    @Override
    public void onClickEditItemAction(View touchView, BaseItem item) {
        TextFragment textFragment = (TextFragment) androidx.core.app.c.a(this, TextFragment.class);
        if (null == textFragment) {
            Bundle bundle = new Bundle();
            bundle.putInt("EXTRA_KEY_EDIT_TEXT_MODE", 3);
            androidx.core.app.c.a(this, TextFragment.class, bundle, R.id.kp, true, true);
        }
    }

    /**
     * Tells the sticker editor about the removed item, turns off the text panel's buttons and
     * redraws the overlay.
     */
    public void onTextItemRemoved(TextItem item) {
        if (stickerEditor != null) {
            stickerEditor.onItemSelected(item);
        }
        textEditor.updateButtonStates(false);
        this.setEditLayoutProgress(0);
    }

    @Override
    public float getTargetZoomScale() {
        return 0.0F;
    }

    @Override
    public boolean isTouchEnabled() {
        return true;
    }

    @Override
    public boolean isLightFxActive() {
        return false;
    }

    @Override
    public boolean isNotInLightFx() {
        return false;
    }

    @Override
    public boolean isLightFxVisible() {
        return false;
    }

    @Override
    public void onItemSelected(String path, SourceRecord record) {
        if (null == player) return;

        // Playback pauses while the cutter is shown.
        player.pause();

        if (null != audioTask) {
            audioTask.release();
        }

        // This hands over the current music, so a track must already be selected. Any previous
        // cutter task is released before it is replaced.
        audioTask = new AudioCutterTask(this, videoBean.getCutInfo().getDuration(), audioCutter, this, record);
        audioTask.show();
    }

    @Override
    public void onLocalSelected(String path, boolean urlValid) {
        if (null == player) return;

        if (null != audioCutter && audioCutter.getPath().equals(path)) { // 重复点击同一个音乐
            return;
        }

        updateAudioViews(false, true);
        audioCutter = new AudioCutterBean(path);
        brightnessSeekBar.setProgress(100);
        player.setAudio(audioCutter);
        if (urlValid) {
            player.restart();
        } else {
            player.prepareAudio();
        }
    }

    @Override
    public void onCutFinished(AudioCutterBean cutter) {
        if (null == player) return;

        audioCutter = cutter;
        if (null == audioCutter) {
            if (null != sourceAdapter) {
                sourceAdapter.clearSelection();
            }
        }

        player.setAudio(audioCutter);
        player.restart();
    }

    /**
     * Switches one row of the audio panel: paused selects the music row, otherwise the video
     * volume row. With logo true the row shows a disabled placeholder bar and placeholder icon;
     * with false it shows the live seek bar. Does nothing until the panel is inflated and visible.
     */
    private void updateAudioViews(boolean logo, boolean paused) {
        if (null == volumePanel || volumePanel.getVisibility() != View.VISIBLE) {
            return;
        }
        if (paused) {
            if (logo) {
                modeIcon.setImageResource(R.drawable.xb);
            } else {
                modeIcon.setImageResource(R.drawable.xe);
            }
            SeekBar musicProgress = volumePanel.findViewById(R.id.zz);
            musicProgress.setVisibility(logo ? View.VISIBLE : View.GONE);
            musicProgress.setEnabled(false);
            brightnessSeekBar.setVisibility(logo ? View.GONE : View.VISIBLE);
        } else {
            if (logo) {
                volumeIcon.setImageResource(R.drawable.vs);
            } else {
                volumeIcon.setImageResource(R.drawable.wd);
            }
            SeekBar volumeProgress = volumePanel.findViewById(R.id.zx);
            volumeProgress.setVisibility(logo ? View.VISIBLE : View.GONE);
            volumeProgress.setEnabled(false);
            volumeSeekBar.setVisibility(logo ? View.GONE : View.VISIBLE);
        }
    }

    private void showMusicPanel(boolean logo) {
        // Returns at once when the tab is already in the requested state, so the panel is inflated
        // and hidden only on real changes.
        if (musicTab.isChecked() == logo) {
            return;
        }
        if (logo) { // 点击了音乐按钮
            musicTab.setChecked(true);
            glitchTab.setChecked(false);
            filterTab.setChecked(false);
            pickButton.setVisibility(View.VISIBLE);
            storeButton.setVisibility(View.GONE);
            if (volumePanel == null) {
                volumeBubble = findViewById(R.id.a02);
                ViewStub viewStub = findViewById(R.id.nb);

                // The panel is inflated from its stub on first use and only shown again
                // afterwards.
                volumePanel = viewStub.inflate().findViewById(R.id.a00);
                volumeValueText = volumePanel.findViewById(R.id.a01);
                volumeIcon = volumePanel.findViewById(R.id.left);
                modeIcon = volumePanel.findViewById(R.id.nq);
                volumeIcon.setOnClickListener(this);

                volumeSeekBar = volumePanel.findViewById(R.id.zw);
                volumeSeekBar.setOnSeekBarChangeListener(this);
                brightnessSeekBar = volumePanel.findViewById(R.id.zy);
                // The music row starts as a placeholder because no track is chosen yet; without an
                // audio track the volume row becomes a placeholder too.
                updateAudioViews(true, true);

                if (!hasAudio) {
                    updateAudioViews(true, false);
                }

                bubbleOffset = DimensionUtils.dpToPx(this, 15.0F);
                bubbleParams = (LinearLayout.LayoutParams) volumeBubble.getLayoutParams();
                brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (player == null) {
                            return;
                        }

                        // Sets the music volume and moves the bubble. Example: screen 1080, mode
                        // icon 60, bubble 40, padding 20 and a 45 px offset give 540 + 60 - 20 +
                        // 20 - 45 = 555 px, plus the per-step width times progress.
                        player.setMusicVolume(progress);
                        if (brightnessSeekBar.getVisibility() == View.VISIBLE) {
                            int padding = brightnessSeekBar.getPaddingLeft();
                            float perWidth = (brightnessSeekBar.getMeasuredWidth() - padding) / 100;
                            int modeIconWidth = modeIcon.getMeasuredWidth();
                            int bubbleWidth = volumeBubble.getMeasuredWidth();
                            int offset = screenWidth / 2 + modeIconWidth - bubbleWidth / 2 + padding
                                    - bubbleOffset;
                            bubbleParams.leftMargin = (int) (perWidth * progress + offset);
                            volumeBubble.setLayoutParams(bubbleParams);
                            volumeBubble.setText("" + progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        volumeBubble.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        volumeBubble.setVisibility(View.GONE);
                    }
                });
            } else if (volumePanel.getVisibility() != View.VISIBLE) {
                volumePanel.setVisibility(View.VISIBLE);
            }
            // Time labels, the effect seek bar, the mode label and undo/redo are hidden while
            // music is shown and come back when it closes.
            currentTimeText.setVisibility(View.INVISIBLE);
            totalTimeText.setVisibility(View.INVISIBLE);
            effectSeekBar.setVisibility(View.INVISIBLE);
            modeText.setVisibility(View.INVISIBLE);
            redoView.setVisibility(View.INVISIBLE);
            undoView.setVisibility(View.INVISIBLE);

            if (null == sourceAdapter) {
                sourceAdapter = new ImageSourceAdapter(this, this);
            }
            recyclerView.setAdapter(sourceAdapter);
            effectAdapter.setDisabled(false);
        } else {
            musicTab.setChecked(false);
            if (volumePanel != null && volumePanel.getVisibility() != View.GONE) {
                volumePanel.setVisibility(View.GONE);
            }
            currentTimeText.setVisibility(View.VISIBLE);
            totalTimeText.setVisibility(View.VISIBLE);
            effectSeekBar.setVisibility(View.VISIBLE);
            modeText.setVisibility(View.VISIBLE);
            pickButton.setVisibility(View.GONE);
        }
    }

    /**
     * logo true shows glitches, false shows filters; both tabs share one list, so this swaps the
     * adapter, the undo/redo visibility and the store button, and closes the music panel.
     */
    private void showEffectPanel(boolean logo) {
        modeText.setText(logo ? R.string.kh : R.string.s9);

        glitchTab.setChecked(logo);
        filterTab.setChecked(!logo);

        showMusicPanel(false);

        if (!logo) {
            // The filter thumbnail is built on first use with a progress dialog, from the cut's
            // middle frame or a bundled drawable, then cached in thumbBitmap.
            if (thumbBitmap == null) {
                new ProgressTask(this).execute(() -> {
                    Bitmap bitmap = androidx.core.app.c.a(paths.get(0), (int) (durationMs / 2L + startTimeMs));
                    return bitmap == null
                            ? BitmapUtils.decodeResource(getResources(), R.drawable.rd) : bitmap;
                }, (ProgressTask.ResultCallback<Bitmap>) bitmap1 -> {
                    thumbBitmap = bitmap1;
                    filterAdapter.setThumbnail(bitmap1);
                    filterAdapter.notifyDataSetChanged();
                });
            } else {
                filterAdapter.setThumbnail(thumbBitmap);
            }
        }
        recyclerView.setAdapter(logo ? effectAdapter : filterAdapter);
        // 首页一页担不下，调整一下
        if (!logo) {
            // A selected filter at index 3 or later is scrolled to scrollOffset from the list's
            // start, so it stays in view.
            int position = filterAdapter.getSelectedIndex();
            if (position >= 3 && layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(position, scrollOffset);
            }
        }
        effectAdapter.setDisabled(!logo);
        if (logo) {
            undoView.setVisibility(View.VISIBLE);
            redoView.setVisibility(View.VISIBLE);
            undoView.setEnabled(effectHistory.canUndo());
            redoView.setEnabled(effectHistory.canRedo());
            storeButton.setVisibility(View.GONE);
        } else {
            undoView.setVisibility(View.INVISIBLE);
            redoView.setVisibility(View.INVISIBLE);
            storeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaches the filter decoration once, drops the spacing decoration and routes list taps to
     * itemClickListener.
     */
    private void showFilterPanel() {
        showEffectPanel(false);
        recyclerView.removeItemDecoration(filterDecoration);
        recyclerView.addItemDecoration(filterDecoration);
        recyclerView.removeItemDecoration(spacingDecoration);
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(itemClickListener);
        pickButton.setVisibility(View.GONE);
        storeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the filter as the clip in effectInfo and on the timeline, then refreshes the lock icon;
     * it is not recorded in the undo history.
     */
    public void applyFilter(FilterItem item) {
        if (isFinishing()) return;
        effectInfo.setClip(item);
        glitchTimeline.setClipInfo(item.getParams());

        updateProIcon();

        String eventLabel = "AddFilter/" + item.getName();
    }

    /**
     * Strips effects that need unlocking: glitches are cleared through the history when enabled,
     * and a filter lacking permission is reset to a default. When no glitch ranges remain,
     * noGlitch is turned back on.
     */
    public void removeProEffects() {
        if (effectInfo.isEnabled()) {
            EffectUtils.clearGlitches(effectInfo, effectHistory);
            refreshEffects();
        }
        if (effectInfo.isMissingPermission()) {
            filterAdapter.setSelectedId(0);
            filterAdapter.notifyDataSetChanged();
            effectInfo.setClip(new FilterItem());
            glitchTimeline.setClipInfo(new FilterParams());
            updateProIcon();
            if (filterTab.isChecked()) {
                recyclerView.scrollToPosition(0);
            }
        }
        if (effectInfo.getGlitchTimes() != null && effectInfo.getGlitchTimes().size() == 0) {
            noGlitch = true;
            effectAdapter.setNoGlitch(noGlitch);
        }
    }

    public void updateProIcon() {
        // The lock icon shows only when the hint is not suppressed, the check beside it fails and
        // an effect is active.
        boolean needLock = !hideProHint && !androidx.core.app.c.h(this) && effectInfo.isActive();
        saveButton.setCompoundDrawablesWithIntrinsicBounds(needLock ? R.drawable.y3 : 0, 0, 0, 0);
    }

    /**
     * Copies the glitch ranges to the seek bar and the timeline, then refreshes the undo/redo
     * buttons; call after every history change.
     */
    private void refreshEffects() {
        effectSeekBar.setGlitches(effectInfo.getGlitchTimes());
        glitchTimeline.setGlitchTimes(effectInfo.getGlitchTimes());
        updateUndoRedo();
    }

    @Override
    public void onDownloadStart(String content) {
        if (null != filterAdapter && filterTab.isChecked()
                && null != content && content.startsWith("filter_")) {
            int index = filterAdapter.indexOf(content);
            filterAdapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onDownloadProgress(String packageName, int percentage) {

    }

    @Override
    public void onDownloadSuccess(String packageName) {
        Logger2.debug("EditPage", "downloadSuccess packageName = " + packageName);
        if (null != filterAdapter && filterTab.isChecked()
                && null != packageName && packageName.startsWith("filter_")) {
            if (FileUtils.isPackageDownloaded(packageName)) {
                int index = filterAdapter.indexOf(packageName);
                if (index != -1) {
                    filterAdapter.notifyItemChanged(index);
                    // retry apply
                    if (index == filterAdapter.getSelectedIndex()) {
                        Logger2.debug("EditPage", "downloadSuccess apply filter");
                        recyclerView.smoothScrollToPosition(index);
                        FilterItem adapterItem = filterAdapter.getItem(index);
                        applyFilter(adapterItem);
                    }
                }
            } else {
                filterAdapter.setItems(FilterFactory.getFilterItems(this));
                filterAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Redoes first, then pauses, sets the timeline state and noGlitch from the item, and builds a
     * range from a random start up to the full cut duration, which is committed at once through
     * applyGlitchTime.
     */
    void applyGlitchToWholeVideo(GlitchItem item) {
        EffectUtils.redo(effectInfo, effectHistory);
        refreshEffects();

        if (player != null && !isFinishing()) {
            player.pause();

            glitchTimeline.setState(item.id == 0 ? -1 : item.id);
            noGlitch = (item.id == 0);
            effectAdapter.setNoGlitch(noGlitch);

            pendingGlitchTime = EffectUtils.createRandomGlitchTime(item.id, 0, (int) videoBean.getCutInfo().getDuration());
            glitchFlag = unnamed.FilterFactory.hasFlag(item.id);

            effectSeekBar.startGlitch(pendingGlitchTime.startTime, pendingGlitchTime.color);
            pendingGlitchTime = EffectUtils.createGlitchTime(pendingGlitchTime.effectType, pendingGlitchTime.startTime,
                    (int) videoBean.getCutInfo().getDuration(), pendingGlitchTime.color);
            applyGlitchTime();
        }
    }

    @Override
    public void onGlitchPressed(GlitchItem item) {
        if (player == null || isFinishing()) {
            return;
        }

        lastGlitch = item;

        glitchTimeline.setState(item.id == 0 ? -1 : item.id);

        // The glitch starts at the current position relative to the cut start and grows while
        // the video plays with the button held. Its range is bounded by the cut duration.
        player.resume();
        int pos = (int) player.getCurrentPosition();
        pendingGlitchTime = EffectUtils.createRandomGlitchTime(item.id, pos - startTimeMs, (int) videoBean.getCutInfo().getDuration());
        glitchFlag = unnamed.FilterFactory.hasFlag(item.id);

        effectSeekBar.startGlitch(pendingGlitchTime.startTime, pendingGlitchTime.color);

        final String eventLabel = "AddGlitch/" + item.eventName;

        if (filterChangePending) {
            filterChangePending = false;
        }

        // The clear item with no glitches only refreshes the adapter; other presses open the drag
        // overlay at the button's screen position.
        if (item.id == 0 && noGlitch) { // 无glitch动画
            effectAdapter.setNoGlitch(glitchTimeline == null || glitchTimeline.getGlitchCount() == 0);
        } else {
            final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(item.position);
            if (holder instanceof EffectAdapter.EffectHolder) {
                EffectAdapter.EffectHolder newHolder = (EffectAdapter.EffectHolder) holder;

                dragConsuming = true;
                final int[] location = new int[2];
                newHolder.itemView.getLocationOnScreen(location);
                int locX = location[0];
                // In right-to-left layouts the x position is measured from the right edge, e.g. a
                // button at 200 on a 1080 screen gives 880.
                if (DensityUtils.isRtl(this)) { // 反向
                    locX = screenWidth - location[0];
                }
                int locY = location[1];

                dragFrame.setVisibility(View.INVISIBLE);
                dragFrame.setStartX(locX);
                dragFrame.setStartY(locY);
                dragLabel.setText(item.title);
                dragLabelCopy.setText(item.title);
                dragLabel.setBackgroundColor(item.color);
                dragLabelCopy.setBackgroundColor(item.color);

                dragContainer.setVisibility(View.VISIBLE);
                // Position 0 is the clear item: it shows the clear icon and tip and hides both
                // labels, while other items show their title, colour and icon and turn noGlitch
                // off.
                if (item.position == 0) {
                    dragContainer.setBackgroundColor(getResources().getColor(R.color.d9));
                    clearSelected = true;
                    dragLabel.setVisibility(View.GONE);
                    dragLabelCopy.setVisibility(View.GONE);
                    dragIcon.setImageDrawable(getResources().getDrawable(R.drawable.t7));
                    tipTextView.setText(getString(R.string.th));
                } else {
                    clearSelected = false;
                    noGlitch = false;
                    effectAdapter.setNoGlitch(noGlitch);
                    dragLabel.setVisibility(View.VISIBLE);
                    dragLabelCopy.setVisibility(View.VISIBLE);
                    dragIcon.setImageResource(item.iconRes);
                    dragContainer.setBackgroundColor(getResources().getColor(R.color.d6));
                    tipTextView.setText(getString(R.string.tg));
                }
            }
        }
    }

    /**
     * Selects the first filter whose name equals the given text, scrolls to it and applies it; an
     * unknown name changes nothing.
     */
    public void selectFilter(String content) {
        if (null != filterAdapter && null != filterAdapter.getItems()) {
            for (int i = 0; i < filterAdapter.getItems().size(); i++) {
                FilterItem item = filterAdapter.getItem(i);
                if (null != item) {
                    if (TextUtils.equals(item.getName(), content)) {
                        filterAdapter.setSelectedIndex(i);
                        filterAdapter.notifyDataSetChanged();
                        recyclerView.smoothScrollToPosition(i);
                        applyFilter(item);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void setEditLayoutProgress(int position) {
        itemView.invalidate();
    }

    @Override
    public void onDoubleTapItemAction(View touchView, BaseItem oldItem, BaseItem newItem) {
        TextFragment textFragment = (TextFragment) androidx.core.app.c.a(this, TextFragment.class);
        if (null != textFragment) {
            textFragment.enterKeyboardMode(true);
        } else {
            androidx.core.app.c.a(this, TextFragment.class, null, R.id.kp, true, true);
        }
    }

    /**
     * Stops the seek bar's live range, resets the timeline state to 0, records the pending range
     * in the history with its flag, clears both, and refreshes the seek bar and timeline.
     */
    private void applyGlitchTime() {
        effectSeekBar.stopGlitch();
        // reset time line
        glitchTimeline.setState(0);
        EffectUtils.applyGlitch(effectInfo, effectHistory, pendingGlitchTime, glitchFlag);
        pendingGlitchTime = null;
        glitchFlag = false;
        refreshEffects();
    }

    /**
     * With a watermark the settings button is hidden; without one it is shown.
     */
    public void setHasWaterMark(boolean hasWaterMark) {
        this.hasWaterMark = hasWaterMark;
        settingsButton.setVisibility(hasWaterMark ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean isNotEditing() {
        return previewing;
    }

    @Override
    public void onClearSelection() {
        if (null == player) return;

        audioCutter = null;
        if (null != sourceAdapter) {
            sourceAdapter.clearSelection();
        }
        updateAudioViews(true, true);
        player.setAudio((AudioCutterBean) null);
        player.restart();
    }

    @Override
    public void onGlitchReleased() {
        if (player != null && pendingGlitchTime != null && !isFinishing()) {
            player.pause();
            pendingGlitchTime = EffectUtils.createGlitchTime(
                    pendingGlitchTime.effectType,
                    pendingGlitchTime.startTime,
                    (int) player.getCurrentPosition() - startTimeMs,
                    pendingGlitchTime.color);
            applyGlitchTime();
        }
    }

    @Override
    public void onDownloadFailed(String packageName) {
        if (null != filterAdapter && filterTab.isChecked() && null != packageName && packageName.startsWith("filter_")) {
            int index = filterAdapter.indexOf(packageName);
            filterAdapter.notifyItemChanged(index);
        }
    }
}
