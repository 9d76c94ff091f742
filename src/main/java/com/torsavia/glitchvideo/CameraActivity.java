/*
 * Runs a camera screen that previews through a glitch-effect renderer and either records video or
 * captures a processed still. onCreate restores the saved effect (0E3a7Gtl) and filter (kzYBLJtL)
 * into one GlitchTimeline, and the preview renderer, the still-capture path and both pickers all
 * read and write it. startCamera builds a CameraRecorder on each resume and releaseCamera tears it
 * down on pause. The fv button and onTouch drive recording through handler messages, and a
 * finished recording or capture goes to CutActivity or ImageEditActivity before the screen closes.
 * Filter packages come through CloudStoreManager, whose callbacks refresh the filter list and
 * apply a selected filter once its files exist.
 */
package com.torsavia.glitchvideo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.camera2.CaptureRequest;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.activity.ImageEditActivity;
import com.jalralin.collagemaker.appdata.AppState;
import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.filter.FilterFactory;
import com.jalralin.collagemaker.fragment.commonfragment.SubscribeProFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageGlitchFragment;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemHolder;
import com.torsavia.glitchvideo.application.AppActivity;
import com.torsavia.glitchvideo.utils.widget.CheckableImageView;
import com.torsavia.videocore.camera.widget.SampleGLView;
import com.torsavia.videocore.filter.FramebufferObject;
import com.torsavia.videocore.player.effect.GlitchTimeline;

import torsavia.photoeditor.turbojpeg.TurboJpegEngine;

import java.io.File;
import java.io.IOException;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;

import unnamed.AppUtils;
import unnamed.BitmapCache2;
import unnamed.CameraThread;
import unnamed.CameraFacing;
import unnamed.CameraRecorder;
import unnamed.CameraSessionBuilder;
import unnamed.CameraSessionCallback;
import unnamed.CloudStoreManager;
import unnamed.DensityUtils;
import unnamed.FileUtils;
import unnamed.FilterAdapter;
import unnamed.FilterAdapter2;
import unnamed.FilterItem;
import unnamed.FilterParams;
import unnamed.FilterPresets2;
import unnamed.GlUtils;
import unnamed.GlitchItem;
import unnamed.GlitchEffectFilter;
import unnamed.ItemClickSupport;
import unnamed.SpaceItemDecoration;
import unnamed.Logger2;
import unnamed.StringUtils;
import unnamed.TextureUtils;
import unnamed.ToastUtils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Acts as the click, touch, effect-pick, download and preference listener for itself, so every UI
 * and download event is routed through the methods below and gated by the saving and recording
 * flags.
 */
public class CameraActivity extends AppActivity
		implements View.OnClickListener, View.OnTouchListener, FilterAdapter2.OnItemClickListener, CloudStoreManager.DownloadListener, SharedPreferences.OnSharedPreferenceChangeListener {

	private RecyclerView filtersList;
	private FilterAdapter   filtersAdapter;
	private RecyclerView effectsList;
	private FilterAdapter2  effectsAdapter;

	/**
	 * Facing used when the next session is built; the gf button flips it between BACK and FRONT,
	 * and FRONT also adds a vertical flip to captured stills.
	 */
	private CameraFacing    	cameraFacing = CameraFacing.BACK;
	CameraRecorder 				videoRecorder;
	/**
	 * Preview size handed to CameraSessionBuilder; the output size uses targetWidth and
	 * targetHeight, which are the same two numbers swapped (1280x720).
	 */
	private int 				captureWidth = 720;
	private int 				captureHeight = 1280;
	/**
	 * Set by the gf button after the camera is released so that the next onCameraStarted callback
	 * rebuilds the session once; the callback clears it.
	 */
	private boolean 			restartPreview;
	/**
	 * True only while the fv button is in snapshot mode (holdToRecord false), the user is not
	 * subscribed and the current effect carries the flag checked by unnamed.FilterFactory.hasFlag;
	 * a tap then opens SubscribeProFragment instead of capturing.
	 */
	private boolean 			filterLocked = false;
	private boolean 			subscribed = false;

	private SampleGLView	 	glView;

	/**
	 * True from startRecording until stopRecording; onResume reads it with pauseCount to tell
	 * whether the screen was left mid-recording.
	 */
	boolean 					recording;

	Handler 			      	handler;
	View             			previewControls;
	private View	 			focusView;

	private TextView 			photoModeTab;
	private TextView 			videoModeTab;

	View					 	optionsBar;

	private TextView		 	filterNameLabel;
	/**
	 * Both tasks check isFinishing so a delayed post that fires after the screen starts closing
	 * leaves the views alone.
	 */
	private Runnable			hideLabelTask = () -> {  if (!isFinishing()) filterNameLabel.setVisibility(View.GONE); };
	private Runnable  			hideFocusTask = () -> {  if (!isFinishing()) focusView.setVisibility(View.INVISIBLE); };

	/**
	 * Chooses what a tap on fv does: true means start or stop a recording through handler message
	 * 1, false means take a processed still.
	 */
	private boolean     		holdToRecord = true;

	private CameraOrientationListener 		orientationListener;

	/**
	 * Last device rotation snapped to 0, 90, 180 or 270 by CameraOrientationListener; added to the
	 * EXIF rotation when a still is decoded.
	 */
	private int               rotationDegrees;
	private int centerMargin;
	private Bitmap        capturedBitmap;

	public BitmapCache2             bitmapCache;


	/**
	 * Set once stopRecording runs and never cleared here; while true, clicks, touches, effect
	 * picks and back presses are ignored.
	 */
	private boolean                 saving;

	private boolean		  			flashOn;

	private ImageView              flashButton;


	private int itemWidth;

	/**
	 * Counts pauses during the current visit: onPause sets it to 1, onResume resets it to 0, and
	 * onRecordingFinished increments it when the finish arrives while paused.
	 */
	private int pauseCount;
	String 					outputPath;
	/**
	 * Holds the current effect (getState) and the selected filter, whose id is the value
	 * getDuration returns; that value is what is saved under kzYBLJtL and passed on to the
	 * editors.
	 */
	private GlitchTimeline 	effectPlayer;
	/**
	 * Checked once in onCreate; when true, onCreate stops before any view or handler is set up, so
	 * onResume, onPause and onDestroy return early too.
	 */
	private boolean 		noCameraPermission;

	View closeButton;

	CheckableImageView effectsButton;

	CheckableImageView filtersButton;

	TextView      recordTimeText;

	/**
	 * Offset used with scrollToPositionWithOffset so a restored item lands near the screen centre:
	 * half the display width minus 32 dp, e.g. 540 - 96 = 444 px on a 1080 px, 3x screen.
	 */
	protected int 	centerPadding;

	ImageView proButton;
/**
 * Ignores taps on no position or on the row already selected; otherwise selects the row and either
 * starts a package download (when the item has a package whose lookup file is absent) or applies
 * the filter now.
 */
private ItemClickSupport.ItemClickListener filterSelectListener = (recyclerView, holder, position, itemView) -> {
			if (position == RecyclerView.NO_POSITION || position == filtersAdapter.getSelected()) {
				return;
			}
			FilterItem filterItem = filtersAdapter.getItem(position);
			filtersAdapter.setSelected(position);
			filtersAdapter.notifyDataSetChanged();
			if (filterItem.getPackage() != null && !FileUtils.exists(filterItem.getParams().getLookupPath())) {
				CloudStoreManager.getInstance().downloadFilter(filterItem.getPackage(), filterItem.getIndex());
			} else {
				// Applying the filter also persists its id, so onCreate can restore it next time.
				effectPlayer.setClipInfo(filterItem.getParams());
				showFilterName(null, filterItem);
				Logger2.log("tag", StringUtils.newBuilder("normalFilterID:").append(effectPlayer.getDuration()).toString());
				TextureUtils.setPrefInt("kzYBLJtL", effectPlayer.getDuration());
				LinearLayoutManager layoutManager = (LinearLayoutManager) filtersList.getLayoutManager();
				if (layoutManager == null) return;
				// first holds the last visible index and last the first visible index, despite the
				// names.
				int first = layoutManager.findLastVisibleItemPosition();
				int last = layoutManager.findFirstVisibleItemPosition();
				// Tapping one of the two rightmost visible rows reveals the next row; e.g. with
				// rows 3 to 8 visible, tapping 7 scrolls to 9, while tapping 8 when 8 is the final
				// item stays on 8.
				if (position <= first && position >= first - 1) {
					filtersList.scrollToPosition(first == layoutManager.getItemCount() - 1 ? first : first + 1);
				} else if (position >= last && position <= last + 1 && first >= 5) {
					filtersList.scrollBy(-itemWidth, 0);
				}
			}
		};

	/**
	 * Pauses the GL view, stops and releases the recorder, then detaches the view from the a0e
	 * container; nulling both fields is what the null checks in onTouch, stopRecording and the
	 * click handlers rely on to treat the camera as gone.
	 */
	private void releaseCamera()
	{
		if (glView != null)
		{
			glView.onPause();
		}
		if (videoRecorder != null)
		{
			videoRecorder.stopRecording();
			videoRecorder.release();
			videoRecorder = null;
		}
		if (glView != null)
		{
			ViewGroup layout = findViewById(R.id.a0e);
			layout.removeView(glView);
			glView = null;
		}
	}

	/**
	 * Replaces the preview view on the UI thread, then builds a new recording session with the
	 * current facing and the current effect player; callers must have released the previous
	 * session first.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void startCamera()
	{
		runOnUiThread(() -> {
			FrameLayout cameraPreview = findViewById(R.id.a0e);
			cameraPreview.removeAllViews();

			glView = null;
			glView = new SampleGLView(getApplicationContext(), null);
			// A tap on the preview sends its position and the view size to the recorder, then
			// centres the focus marker on the tap by offsetting its margins by half its size and
			// hides it again after one second.
			glView.setTouchListener((event, width, height) -> {
				if (videoRecorder == null) return;
				videoRecorder.setTransform(event.getX(), event.getY(), width, height);
				float x = event.getX();
				float y = event.getY();
				ViewGroup.MarginLayoutParams parms = (ViewGroup.MarginLayoutParams) focusView.getLayoutParams();
				parms.leftMargin = (int) (x - (focusView.getWidth() / 2.f));
				parms.topMargin = (int) (y - (focusView.getHeight() / 2.f));
				focusView.setLayoutParams(parms);
				focusView.setVisibility(View.VISIBLE);
				// Removing the pending hide first restarts the one-second timer on every tap
				// instead of letting an earlier tap hide the marker early.
				focusView.removeCallbacks(hideFocusTask);
				focusView.postDelayed(hideFocusTask, 1000);
			});
			cameraPreview.addView(glView);
		});
		CameraSessionBuilder sessionBuilder = new CameraSessionBuilder(this, glView);
		sessionBuilder.setCallback(new CameraSessionCallback() {
			@Override
			public void onFlashAvailabilityChanged(boolean flash) {
				runOnUiThread(() -> flashButton.setEnabled(flash));
			}

			@Override
			public void onCameraStarted() {
				if (restartPreview) {
					runOnUiThread(CameraActivity.this::startCamera);
				}
				restartPreview = false;
			}

			@Override
			public void onCameraError(Exception ignored) {
			}

			@Override
			public void onRecordingStarted() {
			}

			// A finish that arrives while not paused opens the trimming screen with the recorded
			// file and closes this one; if the screen is paused, onResume does that instead
			// because pauseCount and recording are both set.
			@Override
			public void onRecordingFinished() {
				if (isFinishing()) return;
				if (pauseCount == 0) {
					openCutEditor(outputPath, effectPlayer.getDuration(), effectPlayer.getState());
					finish();
				} else {
					pauseCount++;
				}
			}
		});
		sessionBuilder.setPreviewSize(captureWidth, captureHeight);
		sessionBuilder.setOutputSize(targetWidth, targetHeight);
		sessionBuilder.setFacing(cameraFacing);
		sessionBuilder.setMirror(true);
		// The preview renderer shares effectPlayer, so effect and filter changes made by the
		// pickers show in the live preview without rebuilding the session.
		GlitchEffectFilter renderer = new GlitchEffectFilter(effectPlayer);
		sessionBuilder.setFilter(renderer);
		videoRecorder = sessionBuilder.build();
	}

	private int targetWidth = 1280;
	private int targetHeight = 720;

	/**
	 * Only acts while recording; sets saving before asking the recorder to stop so further input
	 * is ignored until onRecordingFinished hands the file off, and drops any pending message 2.
	 */
	private void stopRecording() {
		if (videoRecorder == null) return;
		if (recording) {
			recording = false;
			saving = true;
			handler.removeMessages(2);
			videoRecorder.stopRecording();
		}
	}

	/**
	 * Snaps the raw sensor angle into four 90-degree sectors and stores the result in
	 * rotationDegrees; -1 means the device is flat and the last value is kept.
	 */
	public class CameraOrientationListener extends OrientationEventListener {

		public CameraOrientationListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			if (orientation == -1) {
				return;
			}
			// Examples: 30 or 350 give 0, 100 gives 90, 200 gives 180 and 300 gives 270; the 180
			// branch is reached only for values above 135.
			int degrees = 0;
			if (orientation > 315 || orientation <= 45) {
				degrees = 0;
			} else if (orientation > 45 && orientation <= 135) {
				degrees = 90;
			} else if (orientation <= 225) {
				degrees = 180;
			} else if (orientation > 225 && orientation <= 315) {
				degrees = 270;
			}
			rotationDegrees = degrees;
		}
	}

	@Override
	public void finish() {
		// Resets the shared app mode before every close, including the closes after handing work
		// to another screen.
		AppState.setMode(0);

		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while a recording is being saved.
		if (saving) return;
		SubscribeProFragment fragment = (SubscribeProFragment) androidx.core.app.c.a(this, SubscribeProFragment.class);
		// While SubscribeProFragment is shown, back goes to it and the screen never closes; when
		// the fragment reports it handled the press, the navigation bar flags and translucent
		// colour are applied again.
		if (fragment != null) {
			if (fragment.handleBackPress()) {
				Window window = getWindow();
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
				window.setNavigationBarColor(0x99000000);
			}
			return;
		}
		finish();
	}


	@Override
	public void onClick(View v) {
		// Every button is ignored while the screen is closing or a recording is being saved.
		if (isFinishing()) return;
		if (saving) {
			return;
		}

		switch (v.getId()) {
			case R.id.f_ :
				// Needs a ready recorder; flashOn only tracks the icon state and is reset when the
				// camera is switched.
				if (videoRecorder == null || !videoRecorder.isReady()) return;
				videoRecorder.pause();
				videoRecorder.takeSnapshot();
				flashOn = !flashOn;
				flashButton.setImageResource(flashOn ? R.drawable.ve : R.drawable.vd);
				break;
			case R.id.fv:
				// In hold-to-record mode a tap stops an active recording, or posts message 1 after
				// 500 ms; onTouch removes that message on release, so what the handler does with
				// it happens only if the press is not lifted first.
				if (holdToRecord) {
					if (recording) {
						handler.removeMessages(1);
						((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
						stopRecording();
					} else {
						// Below API 23 runtime permissions do not exist, so
						// TextureUtils.isPermissionGranted is checked here instead.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !TextureUtils.isPermissionGranted()) {
							return;
						}
						((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
						handler.sendEmptyMessageDelayed(1, 500);
					}
				} else if (filterLocked) {
					Bundle bundle = new Bundle();
					bundle.putString("PRO_FROM", "Camera");
					androidx.core.app.c.a(this, SubscribeProFragment.class, bundle, R.id.kq, true, true);
				} else {
					if (videoRecorder == null) return;
					// Computed when the button is pressed and later passed to drawer.seekTo, so
					// the still is rendered at the effect time of the press.
					long elapsedMills = System.currentTimeMillis() - videoRecorder.getElapsedUs();
					((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
					videoRecorder.setCallback(new CameraThread.Listener() {

						@Override
						public void onPictureTaken(byte[] data) {
							// Empty or missing picture data is dropped, so nothing is opened and
							// the screen stays as it is.
							if (data != null && data.length != 0) {
								int exifRotation = videoRecorder.readExifRotation(data);
								// Combines the rotation stored in the JPEG with the device
								// rotation at capture time, so the still comes out upright
								// whichever way the phone was held.
								int rotation = videoRecorder.addRotation(exifRotation, rotationDegrees);
								Bitmap source = BitmapFactory.decodeByteArray(data, 0, data.length);
								Matrix matrix = new Matrix();
								matrix.postRotate(rotation);
								if (cameraFacing == CameraFacing.FRONT) {
									matrix.postScale(1f, -1f);
								}
								final Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
								// The GL work runs on the preview view's GL thread because texture
								// upload, framebuffer drawing and glReadPixels need its current
								// context.
								glView.queueEvent(() -> {
									// The filter params are read before the clip info is cleared,
									// so the editor still gets the chosen filter through
									// AppState.pendingTask even though this render applies only
									// the glitch effect.
									FilterParams params = effectPlayer.getParams(0);
									if (effectPlayer.getDuration() != 0) {
										effectPlayer.setClipInfo(new FilterParams());
									}

									int width = rotated.getWidth();
									int height = rotated.getHeight();
									GLES20.glViewport(0, 0, width, height);

									int textureId = GlUtils.loadTexture(rotated, -1, true);

									FramebufferObject target = new FramebufferObject();
									target.setup(width, height);

									GlitchEffectFilter drawer = new GlitchEffectFilter(effectPlayer);
									drawer.setSize(width, height);
									drawer.seekTo(elapsedMills);
									drawer.prepare();
									drawer.drawTo(textureId, target);

									// One int per pixel holds the RGBA bytes, so the buffer copies
									// straight into an ARGB_8888 bitmap of the same width and
									// height.
									IntBuffer pixelBuffer = IntBuffer.allocate(width * height);
									GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

									capturedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
									capturedBitmap.copyPixelsFromBuffer(pixelBuffer);
									if (capturedBitmap != null && !capturedBitmap.isRecycled()) {
										try {
											File file = AppUtils.createCameraTempFile();
											String filePath = file.getAbsolutePath();
											TurboJpegEngine.saveBitmap(capturedBitmap, filePath, true);

											// pendingTask must be set before the editor starts,
											// since the intent carries only the file path and
											// flags.
											AppState.pendingTask = params;
											CameraActivity.this.runOnUiThread(() -> {
												Intent intent = new Intent();
												ItemHolder.getInstance().setLimitDisabled(false);
												AppState.activityClass = ImageGlitchFragment.class;
												intent.putExtra("EXTRA_KEY_FILE_PATH", filePath);
												intent.putExtra("SHOW_RGB", false);
												// Mode 1 when the screen was opened with the
												// vf855FEV extra set, otherwise 2; openCutEditor
												// uses the same rule.
												intent.putExtra("EXTRA_KEY_MODE", getIntent().getBooleanExtra("vf855FEV", false) ? 1 : 2);
												intent.setClass(CameraActivity.this, ImageEditActivity.class);
												startActivity(intent);
												finish();
											});
										} catch (IOException e) {
											Logger2.log("CameraActivity", "生成文件失败");
											e.printStackTrace();
										}
									}
									// The framebuffer, renderer and decoded source belong to this
									// capture alone and are freed on the GL thread whether or not
									// saving worked; the orientation listener is stopped because
									// the screen is about to close.
									target.release();
									drawer.release();
									if (orientationListener != null) {
										orientationListener.disable();
									}
									if (!source.isRecycled()) source.recycle();
								});
							}
						}

						@Override
						public void onCaptureRequest(CaptureRequest request) {
						}
					});
				}
				break;
			case R.id.ez:
				finish();
				break;
			// Switching cameras releases the current session, flips the facing and marks
			// restartPreview; the flash is switched off because the new camera starts with it off.
			case R.id.gf:
				releaseCamera();
				cameraFacing = (cameraFacing == CameraFacing.BACK) ? CameraFacing.FRONT : CameraFacing.BACK;
				restartPreview = true;
				if (flashOn) {
					flashButton.setImageResource(R.drawable.vd);
					flashOn = false;
				}


				break;
			case R.id.fe:
				showEffects( true);
				break;
			case R.id.f9:
				showFilters(true);
				break;
			// Tab z_ centres itself and returns fv to hold-to-record; filterLocked is cleared
			// because recording is never gated by subscription in this mode.
			case R.id.z_:
				highlightTab(true);
				proButton.setImageResource(R.drawable.zp);
				filterLocked = false;
				holdToRecord = true;
				break;
			// Tab yo puts fv into snapshot mode; for non-subscribers the current effect decides
			// whether fv is locked, with icon a23 shown only when the lock state changes to
			// locked.
			case R.id.yo:
				highlightTab(false);
				holdToRecord = false;
				if (!subscribed) {
					boolean makesProResult = unnamed.FilterFactory.hasFlag(effectPlayer.getState());
					if (filterLocked != makesProResult) {
						proButton.setImageResource(makesProResult ? R.drawable.a23 : R.drawable.zo);
					} else {
						proButton.setImageResource(R.drawable.zo);
					}
					filterLocked = makesProResult;
				} else {
					proButton.setImageResource(R.drawable.zo);
				}
				break;
		}
	}


	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a3);
		// Reads the subscription state once here; onSharedPreferenceChanged refreshes it when the
		// SubscribePro key changes.
		subscribed = androidx.core.app.c.h(this);
		noCameraPermission = ContextCompat.checkSelfPermission(
				this, Manifest.permission.CAMERA) != 0;
		// Without camera permission nothing else is set up, which is why the lifecycle methods
		// below return early on the same flag.
		if (noCameraPermission) {
			return;
		}

		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		int memoryClassBytes = am.getMemoryClass();
		// Sizes the thumbnail cache from the memory class, one slot per 24 MB with at least one;
		// e.g. 192 MB gives 8 and 16 MB gives 1.
		int size = memoryClassBytes / 24;
		if (size <= 0) size = 1;
		bitmapCache = new BitmapCache2(size);
		CloudStoreManager.getInstance().addDownloadListener(this);
		TextureUtils.setNavigationBarColor(getWindow(), 0x99000000);
		itemWidth = TextureUtils.dpToPx(this, 64);

		recordTimeText = findViewById(R.id.rh);
		focusView = findViewById(R.id.kd);
		previewControls = findViewById(R.id.nj);

		String device = Build.MODEL;
		// On this one device model the top controls are pushed down by 40 dp.
		if (!TextUtils.isEmpty(device) && "XT1965-6".equals(device)) {
			FrameLayout.LayoutParams parms = (FrameLayout.LayoutParams) previewControls.getLayoutParams();
			parms.topMargin = TextureUtils.dpToPx(this,40);
			previewControls.setLayoutParams(parms);
		}

		effectsButton = findViewById(R.id.fe);
		effectsButton.setOnClickListener(this);
		effectsButton.setChecked(true);

		previewControls.findViewById(R.id.gf).setOnClickListener(this);
		flashButton = findViewById(R.id.f_);
		flashButton.setOnClickListener(this);

		filtersButton = findViewById(R.id.f9);
		filtersButton.setOnClickListener(this);

		closeButton = findViewById(R.id.ez);
		closeButton.setOnClickListener(this);

		filterNameLabel = findViewById(R.id.l6);

		DisplayMetrics metrics = DensityUtils.getDisplayMetrics(getApplicationContext());
		centerPadding = metrics.widthPixels / 2 - DensityUtils.dpToPx( this, 32);

		proButton = findViewById(R.id.fv);
		proButton.setOnClickListener(this);

		// Restores the filter first, then the effect; a saved filter id that matches no item falls
		// back to a default FilterItem's params.
		effectPlayer = new GlitchTimeline(0);
		int effectId = TextureUtils.getPrefInt("0E3a7Gtl", 0);
		int selectedFilter = TextureUtils.getPrefInt("kzYBLJtL", 0);
		Logger2.log("tag", "normalFilterID:" + selectedFilter);
		if (selectedFilter != 0) {
			FilterItem filterItem = null;
			for (FilterItem item : FilterFactory.getFilterItems(this)) {
				if (item.getParams().getFilterId() == selectedFilter) {
					filterItem = item;
					break;
				}
			}
			if (filterItem == null) {
				filterItem = new FilterItem();
			}
			effectPlayer.setClipInfo(filterItem.getParams());
		}

		if (effectId != 0) {
			effectPlayer.setState(effectId);
		}
		// The effects list is built before the filter list, so it is the one shown when the screen
		// opens.
		showEffects(true);

		optionsBar = findViewById(R.id.o8);
		secondaryControls = findViewById(R.id.gt);

		photoModeTab = findViewById(R.id.z_);
		photoModeTab.setOnClickListener(this);
		videoModeTab = findViewById(R.id.yo);
		videoModeTab.setOnClickListener(this);

		// Unspecified measure specs let the tab report its natural width before layout, which is
		// needed to centre it now; e.g. 1080 px screen and 120 px tab gives a 480 px margin,
		// applied on the right for RTL layouts.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) photoModeTab.getLayoutParams();
		photoModeTab.measure(w, h);
		centerMargin = TextureUtils.getScreenWidth(this) / 2 - photoModeTab.getMeasuredWidth() / 2;
		if (DensityUtils.isRtl(this)) {
			layoutParams.rightMargin = centerMargin;
		} else {
			layoutParams.leftMargin = centerMargin;
		}
		photoModeTab.setLayoutParams(layoutParams);

		// The handler runs on the main thread and receives messages 1 and 2 posted by the record
		// button, onTouch and startRecording.
		handler = new CameraHandler(this, getMainLooper());
		if (orientationListener == null) {
			orientationListener = new CameraOrientationListener(this);
		}
		if (orientationListener.canDetectOrientation()) {
			orientationListener.enable();
		} else {
			orientationListener.disable();
		}

		androidx.core.app.c.a((SharedPreferences.OnSharedPreferenceChangeListener) this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (noCameraPermission) {
			return;
		}

		// Returning after a pause that happened mid-recording opens the trimming screen with the
		// recorded file instead of restarting the camera; any other resume builds a fresh session.
		if (pauseCount >= 1 && recording) {
			openCutEditor(outputPath, effectPlayer.getDuration(), effectPlayer.getState());
			finish();
		} else {
			startCamera();
		}
		pauseCount = 0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (noCameraPermission) {
			return;
		}

		// Marks the pause before releasing the camera, since releasing stops recording and
		// onRecordingFinished reads pauseCount to decide whether to open the editor.
		pauseCount = 1;
		releaseCamera();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// handler and the other fields are still null when onCreate returned early, so cleanup is
		// skipped in that case.
		if (noCameraPermission) return;
		// Pending record messages are dropped so they cannot reach the handler after the screen is
		// gone.
		this.handler.removeMessages(1);
		this.handler.removeMessages(2);
		CloudStoreManager.getInstance().removeDownloadListener(this);
		if (bitmapCache != null) {
			bitmapCache.clear();
			bitmapCache = null;
		}

		if (filtersAdapter != null) {
			filtersAdapter.release();
		}
		if (videoRecorder != null) {
			videoRecorder.release();
		}
		if (orientationListener != null) {
			orientationListener.disable();
		}
		androidx.core.app.c.b((SharedPreferences.OnSharedPreferenceChangeListener) this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// A change to the subscription preference re-reads it and unlocks fv at once if it was
		// locked.
		if (TextUtils.equals(key, "SubscribePro")) {
			subscribed = androidx.core.app.c.h(this);
			if (filterLocked) {
				filterLocked = false;
				proButton.setImageResource(R.drawable.zo);
			}
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		// Touches are declined while there is no recorder or a recording is being saved.
		if (videoRecorder == null || saving) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !TextureUtils.isPermissionGranted()) {
					return false;
				}
				// A press posts message 1 after 500 ms; a release before then removes it and shows
				// string m2, since recording has not begun.
				handler.sendEmptyMessageDelayed(1, 500);
				break;
			case MotionEvent.ACTION_UP:
				if (!recording) {
					ToastUtils.show(R.string.m2);
				}
				handler.removeMessages(1);
				stopRecording();
				break;
		}
		return true;
	}

	long recordStartTime;



	@Override
	public void onItemClick(GlitchItem filter, int position, float measureExactlyBits) {
		if (saving) {
			return;
		}
		effectPlayer.setState(filter.id);
		if (!holdToRecord && !subscribed) {
			boolean pro = unnamed.FilterFactory.hasFlag(filter.id);
			if (filterLocked != pro) {
				proButton.setImageResource(pro ? R.drawable.a23 : R.drawable.zo);
			}
			filterLocked = pro;
		}
		TextureUtils.setPrefInt("0E3a7Gtl", effectPlayer.getState());

		if (effectsAdapter != null) {
			effectsAdapter.select(filter);
		}
		showFilterName(filter, null);

		LinearLayoutManager layoutManager = (LinearLayoutManager) effectsList.getLayoutManager();
		if (layoutManager == null) return;
		// As in filterSelectListener, first is the last visible index and last the first visible
		// one.
		int first = layoutManager.findLastVisibleItemPosition();
		int last = layoutManager.findFirstVisibleItemPosition();

		int targetPosition = filter.position;
		if (targetPosition <= first && targetPosition >= first - 1) {
			effectsList.scrollToPosition(first == layoutManager.getItemCount() - 1 ? first : first + 1);
		} else if (targetPosition >= last && targetPosition <= last + 1 && first >= 5) {
			effectsList.scrollBy(-itemWidth, 0);
		}
	}

	/**
	 * Exactly one of the two arguments is used: the effect title when normalItem is given, else
	 * the filter name, which means filterItem must be non-null when normalItem is null.
	 */
	private void showFilterName(GlitchItem normalItem, FilterItem filterItem) {
		TextView view = filterNameLabel;
		// Reposting the hide task keeps the label on screen for one second after the latest pick.
		filterNameLabel.removeCallbacks(hideLabelTask);
		filterNameLabel.postDelayed(hideLabelTask, 1000);

		if (normalItem != null) {
			view.setText(normalItem.title);
		} else {
			view.setText(filterItem.getName());
		}
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDownloadProgress(String key, int progress) {
	}

	@Override
	public void onDownloadStart(String key) {
		// Only filter packages, whose keys start with filter_, concern this screen; other
		// downloads are ignored, as they are before the filter list has been built.
		if (filtersAdapter == null || key == null || !key.startsWith("filter_")) {
			return;
		}
		int position = filtersAdapter.indexOfKey(key);
		filtersAdapter.notifyItemChanged(position);
	}

	@Override
	public void onDownloadSuccess(String key) {
		if (filtersAdapter == null || key == null || !key.startsWith("filter_")) {
			return;
		}
		// When the package files exist the row is refreshed, and if it is still the selected row
		// the filter is applied now, completing the tap that started the download.
		if (FileUtils.isPackageDownloaded(key)) {
			int position = filtersAdapter.indexOfKey(key);
			if (position != -1) {
				filtersAdapter.notifyItemChanged(position);
				if (position == filtersAdapter.getSelected()) {
					Logger2.log("Camera", "downloadSuccess apply filter");
					filtersList.smoothScrollToPosition(position);
					FilterItem filterItem = filtersAdapter.getItem(position);
					effectPlayer.setClipInfo(filterItem.getParams());
					showFilterName(null, filterItem);
				}
			}
		} else {
			// When the package is not found on disk the whole item list is reloaded from
			// FilterFactory.
			filtersAdapter.setItems(FilterFactory.getFilterItems(this));
			filtersAdapter.notifyDataSetChanged();
		}
		// The filter id is saved after every handled success, whether or not a new filter was
		// applied.
		TextureUtils.setPrefInt("kzYBLJtL", effectPlayer.getDuration());
	}

	// Starts recording into a new timestamped file and hides the editing controls.
	static void startRecording(CameraActivity activity) {
		// A missing recorder or a recording already under way makes this a no-op, so repeated
		// messages start at most one recording.
		if (activity.videoRecorder == null || activity.recording) {
			return;
		}
		activity.recording = true;
		activity.recordStartTime = System.currentTimeMillis();
		// Message 2 is queued 100 ms after the start; stopRecording and onDestroy remove it.
		activity.handler.sendEmptyMessageDelayed(2, 100);
		String saveDir = Preferences.getSavePath(CollageMakerApplication.getContext()) + "/";
		// File name is Camera_ followed by the date and time in yyyyMMdd_HHmmss form and .mp4,
		// placed in the configured save folder or in GlitchCam on external storage.
		activity.outputPath = StringUtils.pathBuilder(TextUtils.isEmpty(saveDir) ? Environment.getExternalStorageDirectory() + "/GlitchCam/" : saveDir, "Camera_")
				.append(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())).append(".mp4").toString();
		activity.videoRecorder.startRecording(activity.outputPath);
		activity.showEffects(false);
		activity.showFilters(false);
		// Every control except the timer text is hidden while recording, so only fv, onTouch and
		// the back handling can act until the recording stops.
		activity.proButton.setImageResource(R.drawable.zn);
		activity.optionsBar.setVisibility(View.GONE);
		activity.secondaryControls.setVisibility(View.GONE);
		activity.filtersButton.setVisibility(View.GONE);
		activity.effectsButton.setVisibility(View.GONE);
		activity.previewControls.setVisibility(View.GONE);
		activity.closeButton.setVisibility(View.GONE);
		activity.recordTimeText.setVisibility(View.VISIBLE);
		activity.recordTimeText.setText(TextureUtils.formatDuration(0L));
	}

	@Override
	public void onDownloadFailed(String key) {
		if (filtersAdapter == null || key == null || !key.startsWith("filter_")) {
			return;
		}
		int position = filtersAdapter.indexOfKey(key);
		filtersAdapter.notifyItemChanged(position);
	}

	/**
	 * Builds the effects list on first use, then shows or hides it; the filter list is always
	 * hidden and the effects button is checked even when show is false.
	 */
	final void showEffects( boolean show) {
		if (effectsList == null) {
			effectsList = findViewById(R.id.l7);
			LinearLayoutManager layoutManager = new LinearLayoutManager(this, 0, false);
			effectsList.setLayoutManager(layoutManager);
            // Equal start and end padding of half the screen minus half a 63 dp item lets the
            // first and last items scroll to the centre; e.g. 1080 px at 3x gives 540 - 94 = 446
            // px.
            effectsList.addItemDecoration(new SpaceItemDecoration(0, TextureUtils.getScreenWidth(this) / 2 - TextureUtils.dpToPx(this, 63) / 2,
                    TextureUtils.getScreenWidth(this) / 2 - TextureUtils.dpToPx(this, 63) / 2));

			effectsAdapter = new FilterAdapter2(this);
			effectsList.setAdapter(effectsAdapter);
			int effectId = effectPlayer.getState();
			// A restored effect is looked up by id among the presets and selected; the list is
			// scrolled only when it sits at index 3 or later, since earlier items are already on
			// screen.
			if (effectId != 0) {
				GlitchItem scrollItem = null;
				for (GlitchItem item : FilterPresets2.filters) {
					if (item.id == effectId) {
						scrollItem = item;
						break;
					}
				}
				effectsAdapter.select(scrollItem);
				int position = effectsAdapter.getSelectedPosition();
				if (position >= 3) {
					layoutManager.scrollToPositionWithOffset(position, centerPadding);
				}
			}
		}
		effectsList.setVisibility(show ? View.VISIBLE : View.GONE);
		if (filtersList != null) {
			filtersList.setVisibility(View.GONE);
		}
		effectsButton.setChecked(true);
		filtersButton.setChecked(false);
	}

	/**
	 * Builds the filter list on first use, mirroring showEffects, and wires taps to
	 * filterSelectListener, which only this list uses.
	 */
	final void showFilters(boolean show) {
		if (filtersList == null) {
			filtersList = findViewById(R.id.k5);
			LinearLayoutManager layoutManager = new LinearLayoutManager(this, 0, false);
			filtersList.setLayoutManager(layoutManager);
			// The adapter shares bitmapCache and uses the filter_ key prefix that the download
			// callbacks check for.
			filtersAdapter = new FilterAdapter(this, FilterFactory.getFilterItems(this), null, bitmapCache, "filter_", false);
			filtersAdapter.setProgressVisible(true);
            filtersList.addItemDecoration(new SpaceItemDecoration(0, TextureUtils.getScreenWidth(this) / 2 - TextureUtils.dpToPx(this, 63) / 2,
                    TextureUtils.getScreenWidth(this) / 2 - TextureUtils.dpToPx(this, 63) / 2));
			filtersList.setAdapter(filtersAdapter);
			ItemClickSupport.addTo(filtersList).setOnItemClickListener(this.filterSelectListener);
			// A non-zero filter id from effectPlayer is matched against the items and scrolled
			// near centre when at index 3 or later.
			if (effectPlayer.getDuration() != 0) {
				filtersAdapter.selectByIdentifier(effectPlayer.getDuration());
				int position = filtersAdapter.getSelected();
				if (position >= 3) {
					layoutManager.scrollToPositionWithOffset(position, centerPadding);
				}
			}
			// A positive YF75AXDX intent extra scrolls the list to that index after the restored
			// selection, so it wins when both apply.
			int position = getIntent().getIntExtra("YF75AXDX", 0);
			if (position > 0) {
				Objects.requireNonNull(filtersList.getLayoutManager()).scrollToPosition(position);
			}
		}
		filtersList.setVisibility(show ? View.VISIBLE : View.GONE);
		if (effectsList != null) {
			effectsList.setVisibility(View.GONE);
		}
		effectsButton.setChecked(false);
		filtersButton.setChecked(true);
	}

	View 			secondaryControls;

	/**
	 * Slides the tab row so the chosen tab is centred: for photo the z_ tab gets centerMargin,
	 * otherwise the margin shrinks by the yo tab's width so yo moves into the centre; colours bb
	 * and gd are swapped between the tabs.
	 */
	public void highlightTab(boolean photo) {
		// centerMargin is recomputed here only when it is still zero, using the measured width of
		// the z_ tab.
		if (centerMargin == 0) {
			centerMargin = (int) (TextureUtils.getScreenWidth(this) / 2 - photoModeTab.getMeasuredWidth() / 2);
		}
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) photoModeTab.getLayoutParams();
		if (DensityUtils.isRtl(this)) {
			layoutParams.rightMargin = photo ? centerMargin : (centerMargin-videoModeTab.getMeasuredWidth());
		} else {
			layoutParams.leftMargin = photo ? centerMargin : (centerMargin-videoModeTab.getMeasuredWidth());
		}
		photoModeTab.setLayoutParams(layoutParams);
		videoModeTab.setTextColor(getResources().getColor(photo ? R.color.bb : R.color.gd));
		photoModeTab.setTextColor(getResources().getColor(photo ? R.color.gd : R.color.bb));
	}

	/**
	 * Opens CutActivity with a one-element file list and the filter and effect ids, and saves both
	 * ids so this screen restores them next time; callers close this screen afterwards.
	 */
	private void openCutEditor(String file, int videoId, int effectId) {
		ItemHolder.getInstance().setLimitDisabled(false);

		Intent intent = new Intent(this, CutActivity.class);
		intent.putStringArrayListExtra("MAsrEyPR", new ArrayList<>(Collections.singletonList(file)));
		intent.putExtra("kzYBLJtL", videoId);
		intent.putExtra("0E3a7Gtl", effectId);
		TextureUtils.setPrefInt("kzYBLJtL", effectPlayer.getDuration());
		TextureUtils.setPrefInt("0E3a7Gtl", effectPlayer.getState());
		boolean collageMode = getIntent().getBooleanExtra("vf855FEV", false);
		// The aTSv8iGm byte is added only outside collage mode, while EXTRA_KEY_MODE is always
		// set, to 1 in collage mode and 2 otherwise.
		if (!collageMode) {
			intent.putExtra("aTSv8iGm", (byte) 2);
		}
		intent.putExtra("EXTRA_KEY_MODE", collageMode ? 1 : 2);
		startActivity(intent);
	}

}
