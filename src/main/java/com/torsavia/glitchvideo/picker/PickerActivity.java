/*
 * Lets the user pick media from device folders and passes the choice on. In pick mode 3 it shows a
 * single list and returns the chosen item as the activity result; otherwise it shows three pager
 * tabs (merged folders, image folders, all media), each with its own adapter. Every resume starts
 * MediaQuery, whose callbacks onImagesLoaded and onMediaLoaded store the folder lists, build the
 * merged list and call selectFolder. selectFolder routes one folder's items to a tab's adapter and
 * saves that choice. A tap reaches onMediaPicked, which returns a result, opens the image editor,
 * or converts items on a ProgressTask and then starts CutActivity. In multi-select, selectedItems
 * and selectedVideoCount are shared by the grid adapters and SelectedAdapter.
 */
package com.torsavia.glitchvideo.picker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.activity.ImageEditActivity;
import com.jalralin.collagemaker.appdata.AppState;
import com.jalralin.collagemaker.fragment.imagefragment.ImageGlitchFragment;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemHolder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.torsavia.glitchvideo.CameraActivity;
import com.torsavia.glitchvideo.CutActivity;
import com.torsavia.glitchvideo.application.AppActivity;
import com.torsavia.glitchvideo.edit.save.SaveHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import com.jalralin.collagemaker.appdata.AdConfig;
import unnamed.AppUtils;
import unnamed.DensityUtils;
import unnamed.ExitHelper;
import unnamed.FileUtils;
import unnamed.GridSpacingDecoration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.request.target.Target;
import unnamed.Logger;
import unnamed.MediaArtDecoder;
import unnamed.PermissionUtils;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import unnamed.StringUtils;
import unnamed.SystemUtils;
import unnamed.TextureUtils;
import unnamed.ToastUtils;
import unnamed.VideoThumbnailDecoder;
import unnamed.VideoTranscoder;
import unnamed.ViewHelper;
import unnamed.VolumeCalculator;
import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class PickerActivity extends AppActivity implements MediaQuery.MediaLoadListener, View.OnClickListener, TextWatcher {
	/**
	 * 3 selects the single-list layout with the search and gallery buttons; any other value gives
	 * the three-tab grid. Read from the intent with default 1, and also passed as the pick type
	 * for gallery results in onActivityResult.
	 */
	private int pickMode;
	/**
	 * Created lazily by MediaAdapter.onBindViewHolder when a row has a preview button; paused in
	 * onPause and released in onDestroy.
	 */
	private MediaPreviewPlayer previewPlayer;

	private ImageView previewImage;
	private RecyclerView videoRecycler;
	private RecyclerView albumRecycler;
	/**
	 * Backs mainRecycler, which is tab 2 in the tab layout and the only list in mode 3. It is
	 * built with pickMode as its mode.
	 */
	MediaAdapter allAdapter;
	/**
	 * Backs tab 0 and receives the merged folders' items through selectFolder with index 0; its
	 * mode of -1 falls to the default item layout.
	 */
	private MediaAdapter videoAdapter;
	/**
	 * Backs tab 1 (albumRecycler) with image folders; mode 2 gives square thumbnails.
	 */
	MediaAdapter imageAdapter;
	private RecyclerView mainRecycler;

	/**
	 * Built in onImagesLoaded from allFolders and imageFolders and shown on tab 0; null when both
	 * lists are empty.
	 */
	private List<MediaFolder> mergedFolders;
	/**
	 * Set by onMediaLoaded; shown on tab 2 and in mode 3, and searched by filterByName on every
	 * tab except tab 1.
	 */
	private List<MediaFolder> allFolders;
	/**
	 * Set by onImagesLoaded; shown on tab 1.
	 */
	private List<MediaFolder> imageFolders;
	//flag all folder empty
	private boolean noAllFolders;
	//flag image folder empty
	private boolean noImageFolders;
	/**
	 * True when mergedFolders is null or empty after the merge; it causes the empty view to be
	 * shown.
	 */
	private boolean mergedEmpty;

	/**
	 * Sentinel of type 4 that selectFolder places at position 0 of the shown folder on tab 0 and
	 * removes on other tabs; the adapters draw it as the camera tile.
	 */
	private MediaFileInfo cameraItem;
	/**
	 * Pager position 0, 1 or 2, or -1 in mode 3. It decides which folder list, adapter and empty
	 * image the handlers use.
	 */
	int currentTab;
	/**
	 * Path taken from the intent; in mode 3, rows of type 3 whose path equals it exactly get the
	 * checked icon.
	 */
	private String selectPath;

	private View toolbar;
	private View searchButton;
	private View galleryButton;

	private View folderListPanel;
	private FolderAdapter folderAdapter;
	private RecyclerView folderRecycler;
	private TextView folderNameText;

	private EditText searchEdit;
	private ImageView searchIcon;
	/**
	 * True after filterByName replaced an adapter's items with a filtered copy. hideSearchBar and
	 * afterTextChanged use it to restore the folder once through selectFolder.
	 */
	private boolean filtered;

	/**
	 * Target of a camera capture. It is kept across recreation through onSaveInstanceState and
	 * onRestoreInstanceState, and the file is deleted when the capture fails.
	 */
	private Uri cameraUri;

	private View emptyView;
	private ImageView emptyImage;

	private boolean multiSelect;
	/**
	 * True only when multi-select was requested and pickMode is 1; in that case grid taps toggle
	 * selection instead of picking.
	 */
	private boolean selectMode;
	private RecyclerView selectedRecycler;
	private SelectedAdapter selectedAdapter;
	private TextView selectedCountText;
	/**
	 * Counts selected items of type 2; updateSelectedCount subtracts it from the total to get the
	 * other count.
	 */
	private int selectedVideoCount;
	private View selectedBar;
	private FloatingActionButton confirmButton;
	/**
	 * Ordered list shared by the grids, which number tiles by indexOf plus one, and by
	 * SelectedAdapter. It is created in onCreate only for multi-select, and onMediaPicked replaces
	 * it with a one-item list for type 1 picks.
	 */
	List<MediaFileInfo> selectedItems;

	private ExitHelper permissionHelper;
	/**
	 * Set by openCamera when either first-request key is missing from the default preferences;
	 * onRequestPermissionsResult then records firstRequestCP.
	 */
	private boolean needPermissionPrompt;

	private int recentFolderIndex;
	private int thumbWidth;
	private int thumbHeight;

	/**
	 * Non-null while a conversion started by onMediaPicked runs; it is detached and cleared in
	 * onDestroy.
	 */
	private ProgressTask loadTask;
	/**
	 * Title of the folder to show. It is seeded from preferences, replaced by folder taps, and
	 * rewritten by every successful selectFolder.
	 */
	private String selectedFolderName;
	private int imageFolderIndex;
	private int allFolderIndex;
	private int lastFolderTab;
	private int selectedFolderIndex;
	/**
	 * Folder last tapped in the folder list; selectFolder uses it to choose between folders that
	 * share a title.
	 */
	private MediaFolder currentFolder;
	/**
	 * Set to 2 while a camera permission request from openCamera is pending and -1 otherwise; only
	 * the value 2 lets a granted result open CameraActivity.
	 */
	private int pendingPermissionRequest = -1;

	static {
		// Enables vector drawables from resources on older platforms. It is set once when the
		// class loads, before any activity inflates its layouts.
		androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewHelper.logUserEvent(this, "选图页展示");
		setContentView(R.layout.a_);
		DensityUtils.applyWindowStyle(this);

		selectPath = getIntent().getStringExtra("selectPath");
		permissionHelper = new ExitHelper();
		pickMode = getIntent().getIntExtra("YilIilI", 1);
		TabLayout tab = findViewById(R.id.vl);
		allAdapter = new MediaAdapter(pickMode);
		mainRecycler = findViewById(R.id.zm);
		toolbar = findViewById(R.id.s1);
		galleryButton = toolbar.findViewById(R.id.fk);
		galleryButton.setOnClickListener(this);
		searchButton = toolbar.findViewById(R.id.g7);
		searchButton.setOnClickListener(this);

		int defaultSelect = 0;

		// Mode 3 uses one vertical list with no tabs; defaultSelect -1 skips setCurrentItem below.
		if (pickMode == 3) {
			currentTab = -1;
			mainRecycler.setLayoutManager(new LinearLayoutManager(CollageMakerApplication.getAppContext()));
			searchButton.setVisibility(View.VISIBLE);
			galleryButton.setVisibility(View.VISIBLE);
			tab.setVisibility(View.GONE);
			defaultSelect = -1;
		} else {
			currentTab = TextureUtils.getInt("Tb86yol", 0);
			defaultSelect = currentTab;
			// Four columns with five gaps of space px each. Example: if dpToPx returns 4, space is
			// 2, and a 1080 px wide screen gives (1080 - 10) / 4 = 267 after integer division.
			int space = TextureUtils.dpToPx(this, 1.5f) >> 1;
			thumbWidth = (TextureUtils.getScreenWidth(this) - space * 5) / 4;
			thumbHeight = Math.round(thumbWidth * 4f / 4f);
			searchButton.setVisibility(View.GONE);
			galleryButton.setVisibility(View.GONE);
			mainRecycler.setLayoutManager(new GridLayoutManager(CollageMakerApplication.getAppContext(), 4));
			mainRecycler.addItemDecoration(new GridSpacingDecoration(space, 4));
			videoAdapter = new MediaAdapter(-1);
			videoRecycler = findViewById(R.id.ci);
			videoRecycler.setLayoutManager(new GridLayoutManager(CollageMakerApplication.getAppContext(), 4));
			videoRecycler.addItemDecoration(new GridSpacingDecoration(space, 4));
			videoRecycler.setAdapter(videoAdapter);
			imageAdapter = new MediaAdapter(2);
			albumRecycler = findViewById(R.id.q5);
			albumRecycler.setLayoutManager(new GridLayoutManager(CollageMakerApplication.getAppContext(), 4));
			albumRecycler.addItemDecoration(new GridSpacingDecoration(space, 4));
			albumRecycler.setAdapter(imageAdapter);
			previewImage = findViewById(R.id.qe);
		}

		// Mode 3 remembers its folder under a different key from the tab layout.
		if (pickMode == 3)
			selectedFolderName =  getSharedPreferences("instashot",MODE_PRIVATE).getString("RecentVideoFolder", null);

		else {
			selectedFolderName = getSharedPreferences("instashot",MODE_PRIVATE).getString("RecentFolder", null);
		}
		cameraItem = new MediaFileInfo();
		cameraItem.setType(4);

		ViewPager pager = findViewById(R.id.zp);
		// The pages are the recyclers already found above; the adapter only hands them out by
		// position.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				if (pickMode == 3) {
					return mainRecycler;
				} else {
					switch (position) {
						default:
						// Any other position falls back to page 0.
						case 0:
							return videoRecycler;
						case 1:
							return albumRecycler;
						case 2:
							return mainRecycler;
					}
				}
			}

			@Override
			public int getCount() {
				if (pickMode == 3) {
					return 1;
				} else {
					return 3;
				}
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				switch (position) {
					default:
					case 0:
						return getString(R.string.n2);
					case 1:
						return getString(R.string.ta);
					case 2:
						return getString(R.string.my);
				}
			}
		});
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The position is stored before the comparison, so the tab reopens here next time.
				// selectFolder receives the position as its index, which routes the tab's list to
				// that tab's adapter.
				TextureUtils.putInt("Tb86yol", position);
				if (position != currentTab) {
					currentTab = position;
					switch (currentTab) {
						case 0:
							selectFolder(mergedFolders, position);
							break;
						case 1:
							selectFolder(imageFolders, position);
							break;
						case 2:
							selectFolder(allFolders, position);
							break;
					}
					// A search typed on the previous tab is applied again to the newly selected
					// list.
					if (searchEdit.getVisibility() == View.VISIBLE && searchEdit.getText().length() > 0) {
						filterByName(searchEdit.getText().toString());
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Keeps all three pages in range, so none is destroyed while paging; destroyItem would
		// remove the shared recycler from the pager.
		pager.setOffscreenPageLimit(3);
		// setupWithViewPager takes the tab titles from getPageTitle.
		tab.setupWithViewPager(pager);

		mainRecycler.setAdapter(allAdapter);

		folderNameText = findViewById(R.id.i5);
		searchEdit = findViewById(R.id.st);
		folderNameText.setOnClickListener(this);
		searchIcon = findViewById(R.id.ds);
		searchIcon.setOnClickListener(this);

		// Multi-select builds the selection strip with drag reordering through ItemTouchCallback;
		// otherwise the strip's views are hidden.
		multiSelect = getIntent().getBooleanExtra("x3saYvD2", false);
		if (multiSelect) {
			selectedItems = new ArrayList<>();
			selectedCountText = findViewById(R.id.t3);
			confirmButton = findViewById(R.id.pf);
			confirmButton.setOnClickListener(this);
			confirmButton.setEnabled(false);
			selectedBar = findViewById(R.id.om);

			selectedRecycler = findViewById(R.id.t9);
			selectedRecycler.setLayoutManager(new LinearLayoutManager(CollageMakerApplication.getAppContext(), RecyclerView.HORIZONTAL, false));
			selectedRecycler.setAdapter((selectedAdapter = new SelectedAdapter()));

			ItemTouchCallback callback = new ItemTouchCallback(selectedAdapter);
			ItemTouchHelper helper = new ItemTouchHelper(callback);
			helper.attachToRecyclerView(selectedRecycler);
			updateSelectedCount();
			selectMode = multiSelect && pickMode == 1;
		} else {
			selectMode = multiSelect;
			findViewById(R.id.t7).setVisibility(View.GONE);
			findViewById(R.id.pf).setVisibility(View.GONE);
		}
		searchEdit.addTextChangedListener(this);
		// Opens the tab remembered under Tb86yol; skipped in mode 3.
		if (defaultSelect != -1) {
			pager.setCurrentItem(defaultSelect, false);
		}

		// The ad path depends on AppUtils.isNewFullAdEnabled. The new path records the show time
		// under InterstitialSelectorLastShowTime after a successful show. The old path tries type
		// 1 only for launches from the editor and sets the tag, so it does not repeat while the
		// tag stays 1.
		if (pickMode != 3) {
			if (AppUtils.isNewFullAdEnabled()) {
				if (AdConfig.isSelectorInterstitialEnabled(this)) {
					if ((PermissionUtils.showFullAd(4, this) || PermissionUtils.showFullAd(1, this))) {
						ViewHelper.logUserEvent(this, "选图页展示全屏成功");
						long time = System.currentTimeMillis();
						com.jalralin.collagemaker.appdata.Preferences.getPreferences(this).edit().putLong("InterstitialSelectorLastShowTime", time).apply();
					}

				}
			} else {
				if (!PermissionUtils.showFullAd(4, this) && getIntent() != null) {
					boolean edit = getIntent().getBooleanExtra("FROM_EDIT", false);
					if (edit && com.jalralin.collagemaker.appdata.Preferences.getShowFullAdTag(this) == 0 && AdConfig.getInstance(this).isLoaded() && PermissionUtils.showFullAd(1, this)) {
						com.jalralin.collagemaker.appdata.Preferences.setShowFullAdTag(this, 1);
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops preview playback when the activity leaves the foreground.
		if (previewPlayer != null) {
			previewPlayer.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so the lists reflect files added while the activity was away;
		// results come back through onImagesLoaded and onMediaLoaded.
		MediaQuery.loadMedia(this.getApplicationContext(), pickMode, this, pickMode != 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == 22330 ||
				requestCode == 22331) && resultCode == RESULT_OK && data != null) {
			final String path;
			Uri uri = data.getData();
			if (uri != null) {
				String filePath = null;
				try {
					// Any failure leaves filePath null, which isValidFile rejects, so the flow
					// ends in the toast below.
					filePath = SystemUtils.getRealPathFromUri(this, uri);
				} catch (Exception ignore) {
				}
				if (TextureUtils.isValidFile(filePath, false)) {
					path = filePath;
				} else {
					path = null;
				}
			} else {
				path = null;
			}
			if (path != null) {
				// When the path is found, the loaded MediaFileInfo object is reused, so contains,
				// indexOf and the grid numbering treat it the same as a grid tap. An item that is
				// already selected is ignored.
				if (selectMode) {
					List<MediaFolder> list;
					if (requestCode == 22331) {
						list = imageFolders;
					} else {
						list = allFolders;
					}
					MediaFileInfo info = null;
					MediaFileInfo temp;
					if (list != null) {
						for (MediaFolder folder : list) {
							if (folder.items != null) {
								for (MediaFileInfo item : folder.items) {
									// Paths are compared case-insensitively.
									if (path.equalsIgnoreCase(item.getPath())) {
										temp = item;
										if (selectedItems.contains(temp)) {
											return;
										} else {
											info = temp;
										}
										break;
									}
								}
								if (info != null) {
									break;
								}
							}
						}
					}
					if (info == null) {
						// Created only when no loaded folder holds the path; the flag marks an
						// image pick.
						info = MediaPickerUtils.createMediaFileInfo(path, requestCode == 22331);
					}
					if (info != null) {
						// Type 1 items need a positive duration; other types pass. Example: a type
						// 1 file with duration 0 shows the dd message and is not added.
						if (info.getType() != 1 || info.getDuration() > 0) {
							addSelectedItem(info, null);
							selectedRecycler.getAdapter().notifyDataSetChanged();
							updateSelectedCount();
						} else {
							ToastUtils.show(getString(R.string.dd));
						}
					}
				} else {
					// Single pick: mode 3 returns the URI as the result. Other modes pass pickMode
					// as the type, so onMediaPicked branches on pickMode, not on the item's type.
					if (pickMode == 3) {
						onMediaPicked(Uri.fromFile(new File(path)), path, pickMode, null);
					} else {
						MediaFileInfo info = MediaPickerUtils.createMediaFileInfo(path, requestCode == 22331);
						if (info != null) {
							onMediaPicked(Uri.fromFile(new File(path)), path, pickMode, info);
						}
					}
				}
				return;
			}
			ToastUtils.show(R.string.ml);
		}
		// On tab 1, a successful but empty result that is not from the camera deletes the file
		// reserved at cameraUri.
		if (currentTab == 1 && resultCode == RESULT_OK && (data == null && requestCode != 4)) {
			FileUtils.deleteFile(FileUtils.getPathFromUri(cameraUri));
			AppUtils.showToast(getString(R.string.mg), 0);
			return;
		}
		if (requestCode == 4) { // Open from camera
			if (resultCode != Activity.RESULT_OK) {
				FileUtils.deleteFile(FileUtils.getPathFromUri(cameraUri));
				return;
			}
			this.grantUriPermission("vhs.vaporwave.glitcheffects.glitchphotoeditor", cameraUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			File file = null;
			try {
				file = androidx.core.app.c.a(this, cameraUri);
				if (file != null) {
					cameraUri = FileUtils.toUri(file.getAbsolutePath());
					FileUtils.scanFile(this, file.getAbsolutePath());
					// Home mode is switched to mode 1 before openImageEditor reads
					// AppState.getMode().
					if (AppState.isHomeMode()) {
						AppState.setMode(1);
					}
					openImageEditor(this, file.getAbsolutePath(), AppState.getMode());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (isFinishing()) {
			return;
		}
		if (needPermissionPrompt) {
			int index = androidx.core.app.c.a(permissions, Manifest.permission.CAMERA, true);
			// A returned index other than -1 stores firstRequestCP as 1. Once firstRequestP is
			// also present, openCamera stops forcing the prompt.
			if (index != -1) {
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("firstRequestCP", 1).apply();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1086) {
			if (SystemUtils.verifyPermissions(grantResults) && pendingPermissionRequest == 2) {
				startActivity(new Intent(this, CameraActivity.class).putExtra("vf855FEV", true));
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// An absent URI is saved as an empty string.
		com.jalralin.collagemaker.appdata.FilePathStore.putCameraUri(outState, cameraUri != null ? cameraUri.toString() : "");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		cameraUri = com.jalralin.collagemaker.appdata.FilePathStore.getCameraUri(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Detaches any running conversion and releases the preview player.
		super.onDestroy();
		if (loadTask != null) {
			loadTask.detach();
			loadTask = null;
		}
		if (previewPlayer != null) {
			previewPlayer.release();
			previewPlayer = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes, in order, the folder list, then the search bar, then the activity.
		if (null != folderListPanel && folderListPanel.getVisibility() == View.VISIBLE) {
			folderListPanel.setVisibility(View.GONE);
			return;
		}
		if (hideSearchBar()) {
			return;
		}
		if (pickMode == 3) {
			finish();
		} else {
			saveAndExit();
		}
	}

	/**
	 * Resets the stored tab and the tab 1 and tab 2 folder indexes to 0 before ExitHelper handles
	 * the exit, so the next visit starts on tab 0.
	 */
	private void saveAndExit() {
		TextureUtils.putInt("89VDEVcv", 0);
		TextureUtils.putInt("58UDHNWx", 0);
		TextureUtils.putInt("Tb86yol", 0);
		permissionHelper.handleExit(this, true);
	}

	/**
	 * Returns true when it closed a visible search bar. Visibility is set to GONE before
	 * setText(null), so afterTextChanged ignores the clearing. The restore happens only here,
	 * through selectFolder on imageFolders for tab 1 or on allFolders otherwise.
	 */
	private boolean hideSearchBar() {
		if (searchEdit.getVisibility() == View.VISIBLE) {
			searchIcon.setImageResource(R.drawable.ed);
			TextureUtils.toggleKeyboard(searchEdit, false);
			searchEdit.setVisibility(View.GONE);
			toolbar.setVisibility(View.VISIBLE);
			searchEdit.setText(null);
			if (filtered) {
				if (currentTab == 1) {
					selectFolder(imageFolders, currentTab);
				} else {
					selectFolder(allFolders, currentTab);
				}
				filtered = false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns the position of the remembered folder, or 0. In mode 3 it compares the path key of
	 * each folder's first item with the key selectFolder stores under 5IR3DKXc; otherwise it
	 * compares folder titles with RecentFolder. Example: titles [A, B, C] with RecentFolder B give
	 * 1.
	 */
	private int findRecentFolderIndex(List<MediaFolder> list) {
		if (pickMode == 3 && list != null) {
			String recentFilePath = PreferenceManager
							.getDefaultSharedPreferences(CollageMakerApplication.getAppContext())
							.getString("5IR3DKXc", null);
			if (recentFilePath != null) {
				int i = 0;
				for (MediaFolder folder: list) {
					// Only the first item of each folder is compared
					if (folder != null && folder.items != null && !folder.items.isEmpty()
							&& recentFilePath.equals(TextureUtils.toPathKey(folder.items.get(0).getPath()))) {
						return i;
					}
					i++;
				}
			}
		} else if (getIntent() != null) {
			String recentFolder = getSharedPreferences("instashot",MODE_PRIVATE).getString("RecentFolder", null);
			if (recentFolder != null && list != null) {
				int i = 0;
				for (MediaFolder folder : list) {
					if ((recentFolder.equals(folder.title))) {
						return i;
					}
					i++;
				}
			}
		}
		return 0;
	}

	/**
	 * Searches only the first folder of the tab's list and puts the matches straight into the
	 * adapter without changing the selected folder. Names match case-insensitively under
	 * Locale.ENGLISH. Example: "Clip" becomes "clip" and matches "MyClip.mp4". A missing list
	 * gives null items, which the adapter shows as zero rows; filtered is set in every case.
	 */
	private void filterByName(String name) {
		List<MediaFolder> folders = currentTab == 1 ? imageFolders : allFolders;
		List<MediaFileInfo> list;
		MediaAdapter adapter;
		if (currentTab == 1) {
			adapter = imageAdapter;
		} else {
			adapter = allAdapter;
		}

		if (folders != null && !folders.isEmpty()) {
			name = name.toLowerCase(Locale.ENGLISH);
			MediaFolder allFolder = folders.get(0);
			if (allFolder != null) {
				if (allFolder.items != null) {
					list = new ArrayList<>(allFolder.items.size());
					for (MediaFileInfo item : allFolder.items) {
						if (item.getName().toLowerCase(Locale.ENGLISH).contains(name)) {
							list.add(item);
						}
					}
				} else {
					list = null;
				}
			} else {
				list = null;
			}
		} else {
			list = null;
		}
		filtered = true;
		adapter.items = list;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns the parent directory, or null for an empty path, a path with no parent, or any
	 * exception.
	 */
	private String getParentDir(String filePath) {
		if (TextUtils.isEmpty(filePath))
			return null;

		try {
			return new File(filePath).getParent();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	@Override
	public void onImagesLoaded(List<MediaFolder> list) {
		if (isFinishing()) {
			return;
		}
		imageFolders = list;
		noImageFolders = list.isEmpty();
		if (pickMode != 3) {
			// The merge reads noAllFolders and allFolders as left by the latest onMediaLoaded.
			if (noImageFolders && noAllFolders) {
				mergedFolders = null;
			} else {
				mergedFolders = new ArrayList<>();
				if (!noAllFolders && noImageFolders) {
					mergedFolders.addAll(allFolders);
				} else if (noAllFolders && !noImageFolders) {
					mergedFolders.addAll(imageFolders);
				} else {
					// Merge folders with the same title and directory from both lists
					List<MediaFolder> copy = new ArrayList<>(imageFolders);
					// Folders titled with the ou string match by title alone; others also need the
					// same directory, and an unknown directory counts as the same. Example: all
					// [ou, Camera] and images [ou, Shots] give [merged ou, Camera, Shots].
					String recentTitle = getString(R.string.ou);
					for (int i = 0; i < allFolders.size(); i++) {
						MediaFolder imageFolder = allFolders.get(i);
						String imageDir = folderDirectory(imageFolder);
						MediaFolder mergedFolder = null;
						for (Iterator<MediaFolder> iterator = copy.iterator(); iterator.hasNext(); ) {
							MediaFolder videoFolder = iterator.next();
							String videoDir = folderDirectory(videoFolder);
							if (imageFolder.title.equals(videoFolder.title) && (recentTitle.equals(imageFolder.title) || isSameOrEmpty(imageDir, videoDir))) {
								mergedFolder = new MediaFolder();
								mergedFolder.title = imageFolder.title;
								mergedFolder.items = new ArrayList<>(imageFolder.items);
								mergedFolder.items.addAll(videoFolder.items);
								// Merged items are sorted newest first by lastModified, because o2
								// is compared before o1.
								if (mergedFolder.items.size() >= 2) {
									Collections.sort(mergedFolder.items,  (o1, o2) -> DensityUtils.compare(o2.getLastModified(), o1.getLastModified()));
								}
								// A matched image folder is removed from copy so it is not
								// appended again below.
								iterator.remove();
							}
						}
						mergedFolders.add(mergedFolder != null ? mergedFolder : imageFolder);
					}
					if (copy.size() > 0) {
						mergedFolders.addAll(copy);
					}
				}
			}
			mergedEmpty = mergedFolders == null || mergedFolders.isEmpty();
			TextureUtils.getInt("pvOF267", findRecentFolderIndex(mergedFolders));
			// Tab 0 always goes through selectFolder, which returns at once for a null or empty
			// list.
			selectFolder(mergedFolders, 0);
			if (mergedEmpty) {
				showEmptyView(true);
			}
		}

		if (currentTab == 1) {
			TextureUtils.getInt("58UDHNWx", findRecentFolderIndex(imageFolders));
			selectFolder(imageFolders, 1);
			if (noImageFolders) {
				showEmptyView(true);
			}
		} else {
			imageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Inflates the ViewStub on first use only; later calls reuse the found views. Only emptyImage
	 * is shown or hidden, and outside mode 3 its drawable follows the current tab.
	 */
	private void showEmptyView(boolean show) {
		if (emptyView == null) {
			ViewStub stub = findViewById(R.id.n5);
			View root = stub.inflate();
			emptyView = root.findViewById(R.id.q9);
			emptyImage = root.findViewById(R.id.q8);
			if (emptyImage != null && pickMode == 3) {
				emptyImage.setImageDrawable(getResources().getDrawable(R.drawable.p1));
			}
		}

		// Returns when the inflated layout has no q8 view.
		if (emptyImage == null) {
			return;
		}

		if (pickMode != 3) {
			switch (currentTab) {
				case 1:
					emptyImage.setImageDrawable(getResources().getDrawable(R.drawable.p2));
					break;
				case 2:
					emptyImage.setImageDrawable(getResources().getDrawable(R.drawable.p3));
					break;
				default:
					emptyImage.setImageDrawable(getResources().getDrawable(R.drawable.oc));
					break;
			}
		}
		emptyImage.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onMediaLoaded(List<MediaFolder> list) {
		if (isFinishing()) {
			return;
		}
		allFolders = list;
		noAllFolders = list.isEmpty();
		if (currentTab == 2 || pickMode == 3) {
			List<MediaFolder> folders = allFolders;
			if (pickMode == 3) {
				findRecentFolderIndex(folders);
			} else {
				TextureUtils.getInt("89VDEVcv", findRecentFolderIndex(folders));
			}
			selectFolder(folders, 2);
			if (noAllFolders) {
				showEmptyView(true);
			}
		} else {
			allAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * An empty or null directory on either side counts as a match. Example: ("/a", null) gives
	 * true, and ("/a", "/b") gives false.
	 */
	private boolean isSameOrEmpty(String imageDirectory, String videoDirectory) {
		return TextUtils.isEmpty(imageDirectory) ||
						TextUtils.isEmpty(videoDirectory) ||
						imageDirectory.equals(videoDirectory);
	}

	/**
	 * Takes the parent directory of the folder's last item, or null for a null or empty folder.
	 */
	private String folderDirectory(MediaFolder imageFolder) {
		if (imageFolder == null || imageFolder.items.isEmpty()) {
			return null;
		} else {
			return getParentDir(imageFolder.items.get(Math.max(0, imageFolder.items.size() - 1)).getPath());
		}
	}

	@SuppressWarnings("ConstantConditions")
	private void selectFolder(List<MediaFolder> list, int index) {
		if (list == null || list.isEmpty()) {
			return;
		}
		MediaAdapter adapter;
		int selectIndex = -1;
		if (!TextUtils.isEmpty(selectedFolderName)) {
			for (MediaFolder folder : list) {
				selectedFolderName.equals(folder.title);
			}
			// Pick the folder with the remembered title, preferring one that matches the last tapped folder
			for (int i = 0; i < list.size(); i++) {
				MediaFolder folder = list.get(i);
				boolean isSameFolder = isSameOrEmpty(folderDirectory(folder), folderDirectory(currentFolder));
				if (selectedFolderName.equals(folder.title)) {
					// A same-titled folder in another directory is accepted only if one of its
					// items shares a parent directory with an item of currentFolder; otherwise the
					// search moves on to the next folder with that title.
					if (currentFolder != null && !isSameFolder && !currentFolder.equals(folder)) {
						boolean contains = false;
						if (currentFolder != null && folder.items != null && currentFolder.items != null && !currentFolder.items.isEmpty() && !folder.items.isEmpty()) {
							if (!TextUtils.isEmpty(currentFolder.title) &&
											!TextUtils.isEmpty(folder.title) &&
											currentFolder.title.equals(folder.title)) {
								List<MediaFileInfo> oldItems = currentFolder.items;
								List<MediaFileInfo> newItems = folder.items;
								for (int m = 0; m < newItems.size(); m++) {
									MediaFileInfo newInfo = newItems.get(m);
									for (int k = 0; k < oldItems.size(); k++) {
										String oldPath = oldItems.get(k).getPath();
										String newPath = newInfo.getPath();
										if (!TextUtils.isEmpty(oldPath) &&!TextUtils.isEmpty(newPath) && isSameOrEmpty(getParentDir(oldPath), getParentDir(newPath))) {
											contains = true;
											break;
										}
									}
									if (contains) {
										break;
									}
								}
							} else {
								contains = false;
							}
						} else {
							contains = false;
						}
						if (!contains) {
							continue;
						}
					}
					selectIndex = i;
					break;
				}
			}
		}
		if (selectIndex < list.size()) {
			MediaFolder folder;
			// With no title match, a tab other than 0 outside mode 3 gets an empty folder carrying
			// the remembered title. Tab 0 and mode 3 fall back to the first folder (selectIndex +
			// 1 is 0) and adopt its title.
			if (selectIndex == -1) {
				if (index != 0 && pickMode != 3) {
					folder = new MediaFolder();
					folder.title = selectedFolderName;
					folder.items = new ArrayList<>(0);
				} else {
					folder = list.get(selectIndex + 1);
					selectedFolderName = folder.title;
				}
			} else {
				folder = list.get(selectIndex);
				selectedFolderName = folder.title;
			}
			if (pickMode == 3) {
				// selectIndex may be -1 here and is stored as such.
				selectedFolderIndex = selectIndex;
				String text = folder.title;
				getSharedPreferences("instashot",MODE_PRIVATE).edit().putString("RecentVideoFolder", text).apply();
				adapter = allAdapter;
				TextureUtils.putInt("89VDEVcv", selectIndex);
				folderNameText.setText(folder.title);
			} else {
				// Outside mode 3, index picks the adapter and the stored index key; any other
				// index acts as 0.
				switch (index) {
					default:
					case 0:
						recentFolderIndex = selectIndex;
						adapter = videoAdapter;
						TextureUtils.putInt("pvOF267", selectIndex);
						break;
					case 1:
						imageFolderIndex = selectIndex;
						adapter = imageAdapter;
						TextureUtils.putInt("58UDHNWx", selectIndex);
						break;
					case 2:
						selectedFolderIndex = selectIndex;
						adapter = allAdapter;
						TextureUtils.putInt("89VDEVcv", selectIndex);
						break;
				}
			}
			// Only the tab on screen updates the folder title.
			if (index == currentTab) {
				folderNameText.setText(folder.title);
			}
			if (pickMode != 3) {
				String text = folder.title;
				getSharedPreferences("instashot",MODE_PRIVATE).edit().putString("RecentFolder", text).apply();
			}
			// The adapter holds the folder's own list, so the camera tile goes into that list.
			// Removing before inserting keeps a single tile at the head on tab 0; other tabs only
			// remove it.
			adapter.items = folder.items;
			if (currentTab == 0) {
				folder.items.remove(cameraItem);
				folder.items.add(0, cameraItem);
			} else {
				folder.items.remove(cameraItem);
			}
			adapter.notifyDataSetChanged();
			showEmptyView(folder.items.isEmpty());
			// Mode 3 stores the path key of the first item, or null when selectIndex is 0, for
			// findRecentFolderIndex.
			if (pickMode == 3) {
				String path = null;
				if (selectIndex != 0 && adapter.items != null && !adapter.items.isEmpty()) {
					path = TextureUtils.toPathKey(adapter.items.get(0).getPath());
				}
				PreferenceManager.getDefaultSharedPreferences(CollageMakerApplication.getAppContext())
								.edit().putString("5IR3DKXc", path).apply();

			}
		}
	}

	/**
	 * Acts on one picked item. Mode 3 returns uri, plus the item's path, as the result; type 2
	 * opens the image editor. Type 1 checks the save location, then builds paths and durations on
	 * a ProgressTask and starts CutActivity. Other types do nothing.
	 */
	private void onMediaPicked(Uri uri, String path, int type, MediaFileInfo info) {
		if (pickMode == 3) {
			Intent data = new Intent();
			data.setData(uri);
			if (info != null) {
				data.putExtra("selectPath", info.getPath());
			}
			setResult(RESULT_OK, data);
			finish();
		} else if (type == 2) {
			ViewHelper.logSelectContent(this, "Click_Selector", "Photo");
			if (AppState.isHomeMode()) {
				AppState.setMode(1);
			}
			openImageEditor(this, path, AppState.getMode());
		} else if (type == 1) {
			// If this check on the save path returns false, the second call is made with 257 and
			// the pick stops.
			if (!androidx.core.app.c.a(com.jalralin.collagemaker.appdata.Preferences.getSavePath(this), 100L)) {
				androidx.core.app.c.a(this, getString(R.string.qn), 257);
				return;
			}
			// The selection is reset to just this item.
			selectedItems = new ArrayList<>();
			selectedItems.add(info);
			// Only one conversion can run per activity. loadTask is cleared when the conversion
			// ends and in onDestroy, so a later pick while it is set starts nothing.
			if (loadTask == null) {
				loadTask = new ProgressTask(this);
				// The task works on a copy, so later changes to selectedItems do not affect it.
				final List<MediaFileInfo> selectItems = new ArrayList<>(selectedItems);
				loadTask.execute(() -> {
					WeakReference weakReference = new WeakReference(this);
					ArrayList<String> paths = new ArrayList<>(selectItems.size());
					ArrayList<Integer> durations = new ArrayList<>(selectItems.size());
					String savePath = SaveHelper.getCachePath();
					File cacheDir = new File(savePath, "image");
					if (!cacheDir.exists()) {
						cacheDir.mkdirs();
					}
					for (MediaFileInfo info1 : selectItems) {
						// Stops with a null result, which the callback ignores, once the activity
						// is gone.
						if (weakReference.get() == null) {
							return null;
						}
						String filePath = info1.getPath();
						int duration = (int) info1.getDuration();
						// Images are converted to cached video clips first
						if (info1.getType() == 2) {
							File file = new File(filePath);
							if (!file.exists()) {
								return null;
							}
							// Uses the item's duration when it is positive, otherwise the stored
							// ptcldu value with default 3000.
							int d = info1.getDuration() <= 0 ? TextureUtils.getInt("ptcldu", 3000) : (int) info1.getDuration();
							// d and file.length() are added as numbers before the path is
							// appended. Example: d 3000 and a 50000-byte file at /p/a.jpg give
							// "53000/p/a.jpg".
							String processKey = d + file.length() + filePath;
							String md5 = null;
							if (processKey != null && processKey.length() != 0) {
								try {
									// The 32-hex-digit MD5 is cut to its middle 16 characters
									// (offsets 8 to 24) to name the cache file; a one-digit byte
									// gets a leading zero so every byte gives two digits.
									MessageDigest cache = MessageDigest.getInstance("MD5");
									cache.update(processKey.getBytes());
									byte[] md = cache.digest();
									StringBuilder builder = new StringBuilder();
									for (byte b : md) {
										int i = (b & 0xFF);
										String hex = Integer.toHexString(i);
										if (hex.length() == 1) {
											builder.append('0');
										}
										builder.append(hex);
									}
									md5 = builder.toString().substring(8, 24);
								} catch (NoSuchAlgorithmException e) {
									e.printStackTrace();
									// Without MD5, separators become underscores and only the last
									// 200 characters are kept.
									md5 = processKey.replaceAll(":", "_")
													.replaceAll("//", "_")
													.replaceAll("/", "_")
													.replaceAll("=", "_")
													.replaceAll(",", "_")
													.replaceAll("&", "_")
													.replaceAll("\\?", "_");
									int length = md5.length();
									if (length > 200) {
										String md5Key = md5.substring(length - 200);
										md5 = md5Key;
									}
								}
							}

							// A cache file from an earlier run is reused and only its duration is
							// read; otherwise the image is transcoded at 640 with duration d.
							File target = new File(cacheDir, md5);
							filePath = target.getPath();
							if (target.exists()) {
								duration = (int) VolumeCalculator.getDuration(filePath);
							} else {
								boolean transcode = VideoTranscoder.transcode(file.getPath(), filePath, 640, d);
								if (transcode) {
									duration = (int) VolumeCalculator.getDuration(filePath);
								}
							}
						}
						// Only items with a positive duration are kept. Both lists are filled
						// together, so they stay aligned by index. A failed transcode leaves the
						// item's original duration.
						if (duration > 0) {
							paths.add(filePath);
							durations.add(duration);
						}
					}
					return new Pair<>(paths, durations);
				}, (ProgressTask.ResultCallback<Pair<ArrayList<String>, ArrayList<Integer>>>) result -> {
					loadTask = null;
					if (result == null) {
						return;
					}
					ArrayList<String> paths = result.first;
					ArrayList<Integer> durations = result.second;
					if (!isFinishing() && paths != null && durations != null && !paths.isEmpty() && !durations.isEmpty()) {
						if (AppState.isHomeMode()) {
							AppState.setMode(1);
						}
						ItemHolder.getInstance().setLimitDisabled(false);
						Intent intent = new Intent(this, CutActivity.class);
						intent.putExtra("aTSv8iGm", (byte) 1);
						intent.putExtra("MAsrEyPR", paths);
						intent.putExtra("p2D6pWz4", durations);
						startActivity(intent);
						finish();
					}
				});
			}
		}
	}

	/**
	 * Opens ImageEditActivity for a valid image. It copies the store, sticker, mode and share
	 * extras from the caller's intent, finishes the caller and returns true. An invalid image
	 * shows the mg message; a null activity or path returns false with no message.
	 */
	public boolean openImageEditor(Activity activity, String path, int mode) {
		if (activity != null && path != null) {
			AppState.setMode(mode);
			if (FileUtils.isValidImage(path)) {
				AppState.activityClass = ImageGlitchFragment.class;
				// Resets shared editor state before the launch.
				AppState.counters.clear();
				ItemHolder.getInstance().setLimitDisabled(false);
				Intent intent = new Intent();
				intent.putExtra("EXTRA_KEY_FILE_PATH", path);
				String autoShowName = activity.getIntent().getStringExtra("STORE_AUTOSHOW_NAME");
				int autoShowType = activity.getIntent().getIntExtra("STORE_AUTOSHOW_TYPE", 0);
				int stickerSubType = activity.getIntent().getIntExtra("STICKER_SUB_TYPE", 0);
				intent.putExtra("STORE_AUTOSHOW_NAME", autoShowName);
				intent.putExtra("STORE_AUTOSHOW_TYPE", autoShowType);
				intent.putExtra("STICKER_SUB_TYPE", stickerSubType);
				intent.putExtra("EXTRA_KEY_MODE", activity.getIntent().getIntExtra("EXTRA_KEY_MODE", 0));
				intent.putExtra("EXTRA_KEY_FROM_SHARE_ACTIVITY",
						activity.getIntent().getBooleanExtra("EXTRA_KEY_FROM_SHARE_ACTIVITY", false));
				intent.setClass(activity, ImageEditActivity.class);
				activity.startActivity(intent);
				activity.finish();
				return true;
			}
			AppUtils.showToastOnUiThread(activity, activity.getString(R.string.mg));
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		if (isFinishing()) {
			return;
		}
		switch (view.getId()) {
			case R.id.ds: {
				if (hideSearchBar()) {
					break;
				}
				if (pickMode == 3) {
					finish();
				} else {
					saveAndExit();
				}
				break;
			}
			case R.id.g7: {
				if (null != folderListPanel && folderListPanel.getVisibility() == View.VISIBLE) {
					folderListPanel.setVisibility(View.GONE);
				}
				// Search replaces the toolbar and takes focus with the keyboard shown.
				searchIcon.setImageResource(R.drawable.ej);
				toolbar.setVisibility(View.GONE);
				searchEdit.setVisibility(View.VISIBLE);
				searchEdit.requestFocus();
				TextureUtils.toggleKeyboard(searchEdit, true);
				break;
			}
			case R.id.fk: {
				int forResult;
				boolean use_sumsung_galaxy = false;
				// Mode 3 opens the system picker for audio media with 22330.
				if (pickMode == 3) {
					forResult = 22330;
					Intent toPickAudio = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
					try {
						startActivityForResult(toPickAudio, forResult);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					// Tab 1 asks for images with 22331; other tabs ask for video with 22330.
					forResult = (currentTab == 1) ? 22331 : 22330;
					String types = (currentTab == 1) ? "image/*" : "video/*";
					SharedPreferences preferences = getSharedPreferences("instashot", MODE_PRIVATE);
					// Tries up to three pickers in order, each only if the earlier ones were
					// skipped or threw: the alternative picker when the stored flag is set, the
					// default picker intent, then ACTION_GET_CONTENT if an app can handle it. The
					// flag is cleared afterwards, so the alternative picker gets one attempt per
					// setting.
					use_sumsung_galaxy = preferences.getBoolean("UseSumsungGalaxyFlag", false);
					boolean selected = false;
					if (use_sumsung_galaxy) {
						try {
							Intent sumsungPicker = MediaPickerUtils.createPickIntent(this, types, use_sumsung_galaxy);
							startActivityForResult(sumsungPicker, forResult);
							selected = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (!selected) {
						try {
							Intent toPickMedia = MediaPickerUtils.createPickIntent(this, types, false);
							startActivityForResult(toPickMedia, forResult);
							selected = true;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					if (!selected) {
						try {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							String mimeType = currentTab == 1 ? "image/*" : "video/*";
							intent.setType(mimeType);
							if (intent.resolveActivity(getPackageManager()) != null) {
								startActivityForResult(intent, forResult);
							}
						} catch (Exception ev) {
							ev.printStackTrace();
						}
					}
					SharedPreferences.Editor editor = getSharedPreferences("instashot", MODE_PRIVATE).edit();
					editor.putBoolean("UseSumsungGalaxyFlag", false).apply();
				}
				break;
			}
			case R.id.i5: {
				// A second tap closes the panel. The panel and its recycler are looked up once and
				// then reused.
				if (null != folderListPanel && folderListPanel.getVisibility() == View.VISIBLE) {
					folderListPanel.setVisibility(View.GONE);
					break;
				}
				if (folderListPanel == null) {
					folderListPanel = findViewById(R.id.ce);
				}
				if (folderRecycler == null) {
					folderRecycler = folderListPanel.findViewById(R.id.cf);
					folderRecycler.setLayoutManager(new LinearLayoutManager(CollageMakerApplication.getAppContext(), RecyclerView.VERTICAL, false));
					folderRecycler.setAdapter((folderAdapter = new FolderAdapter()));
				}
				List<MediaFolder> folders;
				// Mode 3 has currentTab -1, which falls to the default case and uses allFolders.
				switch (currentTab) {
					default:
					case 0:
						if (pickMode != 3) {
							folders = mergedFolders;
						} else {
							folders = allFolders;
						}
						break;
					case 1:
						folders = imageFolders;
						break;
					case 2:
						folders = allFolders;
						break;
				}
				// Nothing opens when the tab has no folders.
				if (folders == null || folders.isEmpty()) {
					break;
				}
				folderListPanel.setVisibility(View.VISIBLE);
				// The adapter is refreshed only when the tab's list object differs from the one it
				// shows.
				if (folderAdapter.folders != folders) {
					folderAdapter.folders = folders;
					folderAdapter.notifyDataSetChanged();
				}
				break;
			}
			case R.id.pf: {
				if (selectedItems.isEmpty()) {
					break;
				}
				break;
			}
		}
	}

	/**
	 * Opens CameraActivity when camera and audio permissions are granted. Otherwise it requests
	 * the missing permissions, storage included, with code 1086 when a prompt is still needed or a
	 * rationale applies. If neither holds, it shows the settings dialog.
	 */
	private void openCamera() {
		boolean storageGranted = SystemUtils.hasPermission(CollageMakerApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

		boolean cameraGranted = SystemUtils.hasPermission(CollageMakerApplication.getAppContext(), Manifest.permission.CAMERA);
		boolean audioGranted = SystemUtils.hasPermission(CollageMakerApplication.getAppContext(), Manifest.permission.RECORD_AUDIO);
		boolean allGranted = cameraGranted && audioGranted;
		pendingPermissionRequest = -1;
		if (!allGranted) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// A prompt is needed while either first-request key is missing.
			needPermissionPrompt = !pref.contains("firstRequestP");
			needPermissionPrompt = this.needPermissionPrompt || !pref.contains("firstRequestCP");
			if (needPermissionPrompt || SystemUtils.shouldShowRationale(this, !storageGranted, !cameraGranted, !audioGranted)) {
				pendingPermissionRequest = 2;
				String[] permissions = SystemUtils.getPermissions(!storageGranted, !cameraGranted, !audioGranted);
				requestPermissions(permissions, 1086);
			} else {
				SystemUtils.showGoToSettingsDialog(this, true, true, null);
			}
			return;
		}
		if (allGranted) {
			// Below API level M the extra TextureUtils check must also pass.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || TextureUtils.isPermissionGranted()) {
				startActivity(new Intent(this, CameraActivity.class).putExtra("vf855FEV", true));
			} else {
				AppUtils.showToast(getString(R.string.rd), Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (searchEdit.getVisibility() != View.VISIBLE) {
			return;
		}
		if (TextUtils.isEmpty(s)) {
			if (filtered) {
				List<MediaFolder> folders;
				if (currentTab == 1) {
					folders = imageFolders;
				} else {
					folders = allFolders;
				}
				selectFolder(folders, currentTab);
				filtered = false;
			}
		} else {
			filterByName(s.toString());
		}
	}

	/**
	 * Appends info to the selection and updates the strip, the confirm button and the grid. Type 2
	 * items get the stored ptcldu duration (default 3000). The bar appears when the second item is
	 * added. With a holder, only that tile shows its number; without one, adding a type 2 item
	 * refreshes the whole grid.
	 */
	private void addSelectedItem(MediaFileInfo info, PickerItemHolder holder) {
		confirmButton.setEnabled(true);
		selectedItems.add(info);
		selectedAdapter.notifyItemInserted(selectedItems.size() - 1);
		if (info.getType() == 2) {
			info.getMetadata().setDuration(TextureUtils.getInt("ptcldu", 3000));
			int size = selectedItems.size();
		}
		// Keeps the newest item visible once the strip holds more than three.
		if (selectedAdapter.getItemCount() > 3) {
			selectedRecycler.scrollToPosition(selectedAdapter.getItemCount() - 1);
		}
		if (info.getType() == 2) {
			selectedVideoCount++;
		}
		boolean updateAll = info.getType() == 2;
		if (selectedItems.size() == 2) {
			selectedBar.setVisibility(View.VISIBLE);
		}
		if (holder != null) {
			holder.setText(String.valueOf(selectedItems.size()));
		} else if (updateAll) {
			RecyclerView.Adapter adapter = currentTab == 1 ? imageAdapter : allAdapter;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void updateSelectedCount() {
		// Example: 5 selected items with selectedVideoCount 2 give "3 ta / 2 my i4", where ta, my
		// and i4 are the string resources.
		int photoCount = selectedItems.size() - selectedVideoCount;
		selectedCountText.setText(String.format(Locale.ENGLISH, "%d %s / %d %s %s", photoCount, getString(R.string.ta),
						selectedVideoCount, getString(R.string.my), getString(R.string.i4)));
	}

	/**
	 * Holds one grid or list row. Outside adapter mode 3 it sizes the thumbnail to thumbWidth
	 * square for mode 2 and thumbWidth by thumbHeight otherwise, and wraps the check views in a
	 * PickerItemHolder. Mode 3 has no check helper.
	 */
	private class GridHolder extends RecyclerView.ViewHolder {
		final ImageView thumb;
		final TextView durationText;
		final PickerItemHolder checkHelper;
		final TextView nameText;
		final ImageView previewButton;
		final ImageView checkIcon;

		GridHolder(View view, int pickType) {
			super(view);
			thumb = view.findViewById(R.id.icon);
			durationText = view.findViewById(R.id.j5);
			nameText = view.findViewById(R.id.p6);
			previewButton = view.findViewById(R.id.lm);
			checkIcon = view.findViewById(R.id.right);
			if (pickType != 3) {
				ViewGroup.LayoutParams params = thumb.getLayoutParams();
				params.width = thumbWidth;
				params.height = pickType == 2 ? thumbWidth : thumbHeight;
				checkHelper = new PickerItemHolder(view.findViewById(R.id.text),
								view.findViewById(R.id.os));
			} else {
				checkHelper = null;
			}
		}
	}

	/**
	 * Views of one tile in the selection strip. removeArea removes the item, and checkFrame is
	 * clickable only for type 2.
	 */
	private class SelectedHolder extends RecyclerView.ViewHolder {
		final ImageView thumb;
		final TextView durationLabel;
		final View removeArea;
		final ImageView typeIcon;
		final FrameLayout checkFrame;

		SelectedHolder(View view) {
			super(view);
			removeArea = view.findViewById(R.id.ry);
			thumb = view.findViewById(R.id.icon);
			typeIcon = view.findViewById(R.id.mz);
			durationLabel = view.findViewById(R.id.j5);
			checkFrame = view.findViewById(R.id.kc);
		}
	}

	/**
	 * Shows selectedItems in order in the horizontal strip and removes an item when its remove
	 * area is tapped.
	 */
	class SelectedAdapter extends RecyclerView.Adapter implements View.OnClickListener, ItemTouchCallback.ReorderListener {

		final PickerActivity activity = PickerActivity.this;

		SelectedAdapter() {
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = StringUtils.inflate(parent, R.layout.dg, parent, false);
			return new SelectedHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			SelectedHolder selectedHolder = (SelectedHolder) holder;
			MediaFileInfo temp = selectedItems.get(position);
			String path = temp.getPath();
			ImageView imageView = selectedHolder.thumb;
			// The path is stored as a tag keyed by the view's id, so a rebind with the same path
			// skips reloading. Items that are not type 2 are decoded as video thumbnails.
			if (!path.equals(imageView.getTag(imageView.getId()))) {
				imageView = selectedHolder.thumb;
				imageView.setTag(imageView.getId(), temp.getPath());
				BitmapTypeRequest<String> request = Glide.with(PickerActivity.this).load(temp.getPath()).asBitmap();
				request.centerCrop();
				request.skipMemoryCache(false);
				request.decoder(temp.getType() == 2 ? null : new VideoThumbnailDecoder(temp.getPath(), CollageMakerApplication.getAppContext()));
				request.placeholder(temp.getType() == 2 ? 0 : R.drawable.f9);
				request.error(temp.getType() == 2 ? R.drawable.vu : R.drawable.f9);
				request.into(selectedHolder.thumb);
			}
			if (temp.getType() == 2) {
				selectedHolder.durationLabel.setVisibility(View.VISIBLE);
				selectedHolder.durationLabel.setCompoundDrawablesWithIntrinsicBounds(getResources()
								.getDrawable(R.drawable.wj), null, null, null);
				selectedHolder.durationLabel.setCompoundDrawablePadding(TextureUtils.dpToPx(CollageMakerApplication.getAppContext(), 2.0f));
				// A stored duration that is not positive shows the ptcldu default instead.
				selectedHolder.durationLabel.setText(TextureUtils.formatDuration(temp.getMetadata().getDuration() <= 0 ? TextureUtils.getInt("ptcldu", 3000) : temp.getMetadata().getDuration()));
				selectedHolder.checkFrame.setOnClickListener(this);
				selectedHolder.checkFrame.setTag(temp);
				selectedHolder.typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.zl));
			} else {
				selectedHolder.durationLabel.setText(temp.getDurationText());
				selectedHolder.durationLabel.setCompoundDrawablesWithIntrinsicBounds(getResources()
								.getDrawable(R.drawable.zg), null, null, null);
				selectedHolder.durationLabel.setCompoundDrawablePadding(TextureUtils.dpToPx(CollageMakerApplication.getAppContext(), 2.0f));
				selectedHolder.durationLabel.setVisibility(View.VISIBLE);
				selectedHolder.checkFrame.setOnClickListener(null);
				selectedHolder.checkFrame.setTag(null);
				selectedHolder.typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.zq));
			}
			selectedHolder.removeArea.setTag(temp);
			selectedHolder.removeArea.setOnClickListener(this);
		}

		@Override
		public int getItemCount() {
			return selectedItems != null ? selectedItems.size() : 0;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ry) {
				if (isFinishing() || v.getTag() == null) {
					return;
				}
				MediaFileInfo temp = (MediaFileInfo) v.getTag();
				int index = selectedItems.indexOf(temp);
				if (index == -1) {
					return;
				}
				selectedItems.remove(index);
				if (selectedItems.isEmpty()) {
					confirmButton.setEnabled(false);
				}
				if (temp.getType() == 2) {
					selectedVideoCount--;
				}
				updateSelectedCount();
				// With one item left the bar is hidden; INVISIBLE keeps its space in the layout.
				if (selectedItems.size() == 1) {
					selectedBar.setVisibility(View.INVISIBLE);
				}
				notifyItemRemoved(index);
				MediaAdapter adapter = currentTab == 1 ? imageAdapter : allAdapter;
				adapter.notifyDataSetChanged();
			}
		}

	}

	private class FolderHolder extends RecyclerView.ViewHolder {
		final TextView folderTitle;
		final TextView folderCount;
		final ImageView folderThumb;

		FolderHolder(View view) {
			super(view);
			folderTitle = view.findViewById(R.id.p6);
			folderCount = view.findViewById(R.id.i1);
			folderThumb = view.findViewById(R.id.icon);
		}
	}

	/**
	 * Lists the current tab's folders in the panel; tapping one selects it on that tab.
	 */
	private class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
		private List<MediaFolder> folders;

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = StringUtils.inflate(parent, R.layout.cw, parent, false);
			return new FolderHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			FolderHolder showHolder = (FolderHolder) holder;
			MediaFolder folder = folders.get(position);
			if (folder.items != null) {
				Glide.clear(showHolder.folderThumb);
				int count = folder.items.size();
				// The camera tile is not counted
				if (currentTab == 0) {
					if (folder.items.get(0).getType() == 4) {
						// Example: on tab 0, a folder holding the tile and 9 files shows 9.
						count = Math.max(count - 1, 0);
					}
				}
				showHolder.folderCount.setText(String.valueOf(count));
				Logger.debug("PickerActivity", "=====  size:" + folder.items.size() + ",position:" + position + ",selectFolderName" + selectedFolderName);
				if (!folder.items.isEmpty()) {
					// The thumbnail comes from the first item, or from the second when the first
					// has an empty path and a second exists. Type 1 uses the video decoder, type 3
					// the media-art decoder, and other types load directly.
					MediaFileInfo info = folder.items.get(folder.items.size() >= 2 && TextUtils.isEmpty(folder.items.get(0).getPath()) ? 1 : 0);
					String path = info.getPath();
					if (!TextUtils.isEmpty(path)) {
						Logger.debug("PickerActivity", "=====  filePath:" + path + ",position:" + position);
						BitmapTypeRequest<String> request = Glide.with(PickerActivity.this).load(path).asBitmap();
						request.centerCrop();
						request.skipMemoryCache(false);
						if (info.getType() == 1) {
							request.decoder(new VideoThumbnailDecoder(path, CollageMakerApplication.getAppContext()));
							request.placeholder(R.drawable.f9);
						} else if(info.getType() == 3){
							request.decoder(new MediaArtDecoder(path, CollageMakerApplication.getAppContext()));
							request.placeholder(R.drawable.vr);
						} else {
							request.error(R.drawable.vu);
						}
						request.into(showHolder.folderThumb);
					}
				} else {
					showHolder.folderThumb.setImageDrawable(null);
				}
			} else {
				showHolder.folderCount.setText(null);
			}
			showHolder.folderTitle.setText(folder.title);
			showHolder.itemView.setOnClickListener(this);
			showHolder.itemView.setTag(R.id.vs, folder);
		}

		@Override
		public int getItemCount() {
			return folders != null ? folders.size() : 0;
		}

		@Override
		public void onClick(View v) {
			if (isFinishing()) {
				return;
			}
			if (v.getTag(R.id.vs) == null) {
				return;
			}
			if (folderListPanel != null && folderListPanel.getVisibility() == View.VISIBLE) {
				folderListPanel.setVisibility(View.GONE);
			}
			currentFolder = (MediaFolder) v.getTag(R.id.vs);
			selectedFolderName = currentFolder.title;
			allFolderIndex = folders.indexOf(currentFolder);
			lastFolderTab = currentTab;
			selectFolder(folders, currentTab);
			return;
		}
	}

	/**
	 * Grid or list adapter for one tab; selectFolder and filterByName set its items directly. It
	 * handles taps (pick, preview or toggle), long-press previews of type 2 items, and selection
	 * changes from PickerItemHolder.
	 */
	class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, PickerItemHolder.SelectionListener,
					View.OnLongClickListener, View.OnTouchListener {

		private List<MediaFileInfo> items;
		/**
		 * True from a long press until the finger lifts, so a preview that loads late is shown
		 * only while the press lasts.
		 */
		private boolean longPressing;
		private final int itemLayout;
		private final int mode;
		/**
		 * Screen size minus 24dp on each side, used to bound long-press previews. Example: at 3 px
		 * per dp the margin is 144, so a 1080 px wide screen gives 936.
		 */
		private int maxWidth;
		private int maxHeight;

		MediaAdapter(int mode) {
			this.mode = mode;
			int margin = TextureUtils.dpToPx(PickerActivity.this, 24.0f) << 1;
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point point = new Point();
			display.getSize(point);
			maxWidth = point.x - margin;
			maxHeight = point.y - margin;
			// Modes 2 and 3 get their own item layouts; -1, 1 and any other value use dc.
			switch (mode) {
				case 2:
					itemLayout = R.layout.dd;
					break;
				case 3:
					itemLayout = R.layout.de;
					break;
				default:
					itemLayout = R.layout.dc;
					break;
			}
		}

		@Override
		public void onClick(View v) {
			if (isFinishing()) {
				return;
			}
			// In selection mode the vt tag holds the tile's PickerItemHolder, and a tap toggles it
			// instead of picking.
			if (selectMode) {
				PickerItemHolder held = (PickerItemHolder) v.getTag(R.id.vt);
				held.toggle();
				return;
			}
			if (v.getId() == R.id.lm) {
				MediaFileInfo info = (MediaFileInfo) v.getTag(R.id.vq);
				if (previewPlayer != null && info != null) {
					previewPlayer.onItemPlay(v, info);
				}
			} else {
				MediaFileInfo info = (MediaFileInfo) v.getTag(R.id.vt);
				if (info == null) {
					return;
				}
				// A type 1 item without a positive duration is rejected with the dd message.
				if (info.getType() == 1 && info.getDuration() <= 0) {
					ToastUtils.show(getString(R.string.dd));
				} else {
					onMediaPicked(Uri.fromFile(new File(info.getPath())), info.getPath(), info.getType(), info);
				}
			}
		}

		@Override
		public boolean onLongClick(View v) {
			// The tag keyed by the view id is the path set in onBindViewHolder; only type 2
			// thumbnails get this listener.
			String tag = (String) v.getTag(v.getId());
			if (tag != null) {
				longPressing = true;
				previewImage.setImageDrawable(null);
				DrawableTypeRequest<String> request = Glide.with(PickerActivity.this).load(tag);
				// Loads at most the screen-bounded size and skips the memory cache.
				request.override(maxWidth, maxHeight);
				request.dontAnimate();
				request.skipMemoryCache(true);
				request.listener(new RequestListener() {

					@Override
					public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
						return false;
					}

					@Override
					public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
						GlideDrawable result = (GlideDrawable) resource;
						if (longPressing && previewImage != null) {
							previewImage.setVisibility(View.VISIBLE);
							previewImage.setImageDrawable(result.getCurrent());
						}
						// Returning true tells Glide the resource was handled here, so Glide does
						// not set it on the target itself.
						return true;

					}
				});
				request.into(previewImage);
				return true;
			}
			return false;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					longPressing = false;
					if (previewImage.getVisibility() == View.VISIBLE) {
						previewImage.setImageDrawable(null);
						previewImage.setVisibility(View.GONE);
					}
				default:
					break;
			}
			return false;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
			return new GridHolder(view, mode);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (isFinishing()) {
				return;
			}
			if (currentTab == 0) {
				// Camera tile
				if (items.get(position).getType() == 4) {
					items.get(position).setIndex(position);
					GridHolder cameraHolder = (GridHolder) holder;
					Glide.with(PickerActivity.this).load(Integer.valueOf(R.drawable.y4)).into(cameraHolder.thumb);
					cameraHolder.checkHelper.setVisibility(View.GONE);
					cameraHolder.thumb.setOnClickListener(v -> openCamera());
					cameraHolder.durationText.setVisibility(View.GONE);
					return;
				}
			}
			MediaFileInfo temp = items.get(position);
			// Stores the row position on the item.
			temp.setIndex(position);
			GridHolder showHolder = (GridHolder) holder;
			TextView textView = showHolder.nameText;
			if (textView != null) {
				showHolder.nameText.setText(temp.getName());
			}
			if (showHolder.durationText != null) {
				// Types 1 and 3 show a duration; type 3 also shows the checked icon when its path
				// equals selectPath.
				if (temp.getType() == 1) {
					showHolder.durationText.setText(temp.getDurationText());
					showHolder.durationText.setVisibility(View.VISIBLE);
				} else if (temp.getType() == 3) {
					showHolder.durationText.setText(temp.getDurationText());
					showHolder.durationText.setVisibility(View.VISIBLE);
					showHolder.checkIcon.setImageDrawable(getResources().
									getDrawable(temp.getPath().equals(selectPath) ? R.drawable.xc : R.drawable.v2));
				} else {
					showHolder.durationText.setVisibility(View.GONE);
				}
			}

			if (showHolder.previewButton != null) {
				if (previewPlayer == null) {
					previewPlayer = new MediaPreviewPlayer();
				}
				previewPlayer.bind(showHolder.previewButton, showHolder.thumb, temp);
			}
			if (selectMode) {
				// The listener is detached while the check state is set, so updateChecked cannot
				// reach onItemToggled. The tile's number is its position in selectedItems plus
				// one.
				showHolder.checkHelper.setListener(null);
				int index = selectedItems.indexOf(temp);
				if (index >= 0) {
					showHolder.checkHelper.setText(String.valueOf(index + 1));
					showHolder.checkHelper.updateChecked(true, false);
				} else {
					showHolder.checkHelper.updateChecked(false, false);
				}
				showHolder.checkHelper.setListener(this);
				showHolder.checkHelper.setTag(temp);
				showHolder.checkHelper.setVisibility(View.VISIBLE);
				showHolder.itemView.setTag(R.id.vt, showHolder.checkHelper);
			} else {
				if (showHolder.checkHelper != null) {
					showHolder.checkHelper.setVisibility(View.GONE);
				}
				showHolder.itemView.setTag(R.id.vt, temp);
			}
			if (temp.getPath() != null) {
				String path = temp.getPath();
				ImageView imageView = showHolder.thumb;
				// Reloads only when the path differs from the tag stored under the view's id. Type
				// 3 uses the media-art decoder, type 1 loads a video frame at thumbWidth by
				// thumbHeight, and other types load square at thumbWidth.
				if (!path.equals(imageView.getTag(imageView.getId()))) {
					imageView = showHolder.thumb;
					imageView.setTag(imageView.getId(), temp.getPath());
					if (temp.getType() == 3) {
						BitmapTypeRequest<String> request = Glide.with(PickerActivity.this).load(temp.getPath()).asBitmap();
						request.centerCrop();
						request.decoder(new MediaArtDecoder(temp.getPath(), CollageMakerApplication.getAppContext()));
						request.placeholder(R.drawable.vr);
						request.into(showHolder.thumb);
					} else {
						BitmapTypeRequest<String> request = Glide.with(PickerActivity.this).load(temp.getPath()).asBitmap();
						request.centerCrop();
						request.skipMemoryCache(false);
						if (temp.getType() == 1) {
							request.override(thumbWidth, thumbHeight);
							request.decoder(new VideoThumbnailDecoder(temp.getPath(), CollageMakerApplication.getAppContext()));
							request.placeholder(R.drawable.vn);
						} else {
							request.override(thumbWidth, thumbWidth);
							request.error(R.drawable.vu);
						}
						request.into(showHolder.thumb);
					}
				}
			}
			// Only type 2 thumbnails get the long-press preview; other rows clear these listeners
			// because holders are reused.
			if (temp.getType() == 2) {
				showHolder.thumb.setOnTouchListener(this);
				showHolder.thumb.setOnLongClickListener(this);
			} else {
				showHolder.thumb.setOnTouchListener(null);
				showHolder.thumb.setOnLongClickListener(null);
			}
			// The thumbnail carries the same vt tag as the row, so both dispatch the same way in
			// onClick.
			showHolder.thumb.setTag(R.id.vt, selectMode ? showHolder.checkHelper : temp);
			showHolder.thumb.setOnClickListener(this);
			showHolder.itemView.setOnClickListener(this);

			// In mode 3 the preview button plays the item through previewPlayer.
			if (mode == 3) {
				showHolder.previewButton.setOnClickListener(this);
				showHolder.previewButton.setTag(R.id.vq, temp);
			}
		}

		@Override
		public int getItemCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public void onItemToggled(PickerItemHolder view, boolean toggled) {
			Object tag = view.getTag();
			if (tag instanceof MediaFileInfo) {
				MediaFileInfo temp = (MediaFileInfo) view.getTag();
				if (toggled) {
					if (selectedItems.size() >= 100) {
						view.updateChecked(false, true);
					} else if (temp.getType() == 1 && temp.getDuration() <= 0) {
						ToastUtils.show(getString(R.string.dd));
						view.updateChecked(false, true);
						return;
					} else {
						addSelectedItem(temp, view);
					}
				} else {
					selectedItems.remove(temp);
					selectedAdapter.notifyDataSetChanged();
					if (selectedItems.isEmpty()) {
						confirmButton.setEnabled(false);
					}
					if (temp.getType() == 2) {
						selectedVideoCount--;
					}
					if (selectedItems.size() == 1) {
						selectedBar.setVisibility(View.INVISIBLE);
					}
					MediaAdapter adapter = currentTab == 1 ? imageAdapter : allAdapter;
					adapter.notifyDataSetChanged();
				}
				updateSelectedCount();
			}
		}
	}
}
