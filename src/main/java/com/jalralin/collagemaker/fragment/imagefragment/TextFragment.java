/*
 * Drives text editing for the selected text item, over a photo canvas or, inside EditActivity,
 * over a video. In keyboard mode the activity-level edit panel with its EditText fills the screen
 * above the keyboard; in the font, color and adjust modes that panel is hidden and
 * mBottomChildLayout gets a fixed 160 dp tab panel. Button clicks arrive through mOnClickListener
 * (cancel and confirm on the edit panel) and onClick (the tab buttons bound by
 * TextFragment_ViewBinding), and keyboard open and close come back through
 * onSoftKeyboardStatusChanged; all of them end in TextPresenter calls. keyboardShown,
 * mAutoShowName and the arguments Bundle are shared by these paths.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.c;
import androidx.fragment.app.Fragment;

import cn.dreamtobe.kpswitch.widget.KPSwitchFSPanelFrameLayout;

import com.jalralin.collagemaker.appdata.FilePathStore;
import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.photoproc.graphicsitems.BaseItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;
import com.torsavia.glitchvideo.EditActivity;
import com.torsavia.glitchvideo.edit.addtext.VideoTextFragment;

import java.io.File;
import java.util.List;

import unnamed.CloudStoreManager;
import unnamed.DensityUtils;
import unnamed.FontItem;
import unnamed.GraphicsItemCallback;
import unnamed.KeyboardLayoutHelper;
import unnamed.KeyboardUtils;
import unnamed.Logger2;
import unnamed.SoftKeyboardHelper;
import unnamed.StoragePaths;
import unnamed.BaseMusicInfo;
import unnamed.TextPresenter;
import unnamed.ViewHelper;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class TextFragment extends ImageBaseFragment<GraphicsItemCallback, TextPresenter>
        implements
            GraphicsItemCallback, SoftKeyboardHelper.Listener {
    /**
     * True only while enterKeyboardMode's layout is active; every panel method, the confirm click
     * and a keyboard close set it back to false, and onSaveInstanceState writes it out.
     */
    private boolean keyboardShown = false;
    /**
     * Set only in onViewCreated, when the fragment is being recreated from saved state.
     */
    private boolean mRestored;
    private SoftKeyboardHelper mKeyboardHelper = new SoftKeyboardHelper();
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * mBottomPanel comes from the activity's view tree, not from this fragment's layout, so it
     * survives view recreation and is reused by later instances.
     */
    private View mBottomPanel, mMaskView, mContentMask;
    private EditText mEditText;
    private AppCompatImageView mBtnConfirm;
    /**
     * Store font name from the arguments; enterKeyboardMode consumes it once and then clears it.
     */
    private String mAutoShowName;
    /**
     * Non-null only under EditActivity; onViewCreated hides its overlay and onDestroyView shows it
     * again.
     */
    private VideoTextFragment mEditCallback;
    /**
     * onCreate sets this from saved state (-1 when there is none), then onViewCreated overwrites
     * it with getEntryMode, whose default is 1.
     */
    private int mTextEntryMode;
    /**
     * Event name passed to every logSelectContent call; onCreateView switches it to the video name
     * under EditActivity.
     */
    private String mClickEventName = "Click_Image_Text";

    @Override
    public boolean isDefaultEntryMode() {
        return mTextEntryMode == 1;
    }

    public TextFragment() {}

    /**
     * Handles the two buttons found on mBottomPanel (wq and x2); the tab buttons go to onClick
     * instead.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wq:
                    ViewHelper.logSelectContent(mContext, mClickEventName, "CancelEdit");
                    ((TextPresenter) mPresenter).cancelEdit();
                    c.d(mActivity, TextFragment.class);
                    break;
                // Confirm: the tab layout comes back and the edit panel goes away before applyEdit
                // runs, and the font panel is shown whatever applyEdit returns.
                case R.id.x2:
                    ViewHelper.logSelectContent(mContext, mClickEventName, "ApplyEdit");
                    ViewHelper.setVisibleOrGone(mTextLayout, true);
                    ViewHelper.setVisibleOrGone(mBottomPanel, false);
                    keyboardShown = false;
                    ((TextPresenter) mPresenter).applyEdit();
                    showFontPanel();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Splits the screen height between the tab area and the edit panel. Example: 160 dp at density
     * 3 is 480 px, so on a 1920 px screen the edit panel gets 1440 px. The tab area is only relaid
     * out when its height changes; the edit panel is always reassigned.
     */
    private void setBottomLayoutHeight(int height) {
        // 修改底部控件区域高度
        ViewGroup.LayoutParams layoutParams = mBottomChildLayout.getLayoutParams();
        if (layoutParams.height != height) {
            layoutParams.height = height;
            mBottomChildLayout.setLayoutParams(layoutParams);
        }

        // 修改编辑区域高度
        layoutParams = mBottomPanel.getLayoutParams();
        layoutParams.height = DensityUtils.getScreenHeight(mContext) - height;
        mBottomPanel.setLayoutParams(layoutParams);
    }

    /**
     * Marks one of the three tab buttons selected and clears the other two; fa, fb and fc are
     * bound to mBtnFont, mBtnFontAdjust and mBtnFontColor. Any other id leaves the selection
     * unchanged.
     */
    private void setTabSelected(int id) {
        switch (id) {
            case R.id.fa:
                mBtnFont.setSelected(true);
                mBtnFontColor.setSelected(false);
                mBtnFontAdjust.setSelected(false);
                break;
            case R.id.fb:
                mBtnFont.setSelected(false);
                mBtnFontColor.setSelected(false);
                mBtnFontAdjust.setSelected(true);
                break;
            case R.id.fc:
                mBtnFont.setSelected(false);
                mBtnFontColor.setSelected(true);
                mBtnFontAdjust.setSelected(false);
                break;
        }
    }

    /**
     * Shows the TextAdjustPanel tab. showColorPanel and showFontPanel run the same sequence with
     * another panel class: fixed 160 dp height, keyboard flag off, edit panel and spacer hidden, a
     * new panel instance handed to c.a with container id e5, then a presenter refresh.
     */
    protected void updateDisplaySizes() {
        setBottomLayoutHeight(DensityUtils.dp2px(mContext, 160.0F));
        keyboardShown = false;
        setTabSelected(R.id.fb);
        ViewHelper.setVisibleOrGone(mBottomChildLayout, true);
        ViewHelper.setVisibleOrGone(mBottomPanel, false);
        ViewHelper.setVisibleOrGone(mSpace, false);
        c.a(getChildFragmentManager(), new TextAdjustPanel(), TextAdjustPanel.class,
                R.id.e5, false);
        mPresenter.refresh();
    }

    protected void showColorPanel() {
        setBottomLayoutHeight(DensityUtils.dp2px(mContext, 160.0F));
        keyboardShown = false;
        setTabSelected(R.id.fc);
        ViewHelper.setVisibleOrGone(mBottomChildLayout, true);
        ViewHelper.setVisibleOrGone(mBottomPanel, false);
        ViewHelper.setVisibleOrGone(mSpace, false);
        c.a(getChildFragmentManager(), new TextColorPanel(), TextColorPanel.class,
                R.id.e5, false);
        mPresenter.refresh();
    }

    public void showFontPanel() {
        setBottomLayoutHeight(DensityUtils.dp2px(mContext, 160.0F));
        keyboardShown = false;
        setTabSelected(R.id.fa);
        ViewHelper.setVisibleOrGone(mBottomChildLayout, true);
        ViewHelper.setVisibleOrGone(mBottomPanel, false);
        ViewHelper.setVisibleOrGone(mSpace, false);
        c.a(getChildFragmentManager(), new TextFontPanel(), TextFontPanel.class,
                R.id.e5, false);
        mPresenter.refresh();
    }

    /**
     * Returns 1 when there are no arguments or the key is absent.
     */
    protected int getEntryMode() {
        if (getArguments() != null) {
            return getArguments().getInt("EXTRA_KEY_EDIT_TEXT_ENTRY_MODE", 1);
        }
        return 1;
    }

    /**
     * Same defaulting as getEntryMode; onViewCreated reads 1 as keyboard mode.
     */
    protected int getEditMode() {
        //默认按键盘
        return getArguments() != null ?
                getArguments().getInt("EXTRA_KEY_EDIT_TEXT_MODE", 1)
                : 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The stub ve is inflated only when x1 is not yet in the activity, so later instances find
        // the already inflated panel directly.
        if (mBottomPanel == null) {
            mBottomPanel = mActivity.findViewById(R.id.x1);
            if (mBottomPanel == null) {
                mBottomPanel = ((ViewStub)mActivity.findViewById(R.id.ve))
                        .inflate().findViewById(R.id.x1);
            }
        }
        // mEditText must be set here because createPresenter passes it to TextPresenter.
        mEditText = mBottomPanel.findViewById(R.id.wz);
        mContentMask = mActivity.findViewById(R.id.g6);
        mMaskView = mActivity.findViewById(R.id.ep);

        final View mBtnCancel = mBottomPanel.findViewById(R.id.wq);
        if (mBtnCancel != null) {
            mBtnCancel.setOnClickListener(this.mOnClickListener);
        }
        mBtnConfirm = mBottomPanel.findViewById(R.id.x2);
        if (mBtnConfirm != null) {
            mBtnConfirm.setOnClickListener(this.mOnClickListener);
        }
        getItemView().setEditingText(true);
        // Under EditActivity the sticker editor receives overlay calls and events are logged under
        // the video name.
        if (mActivity instanceof EditActivity) {
            mEditCallback = ((EditActivity) mActivity).stickerEditor;
            mClickEventName = "Click_Video_Text";
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // After a restore the fragment closes at once. mRestored stays true, so onDestroyView,
        // onPause and onResume skip their work for this instance.
        if (savedInstanceState != null) {
            mRestored = true;
            c.d(mActivity, TextFragment.class);
            return;
        }

        // Read before the mode switch so that an initial keyboard mode applies the store font on
        // its first enterKeyboardMode call.
        mAutoShowName = getArguments() == null ? null : getArguments().getString("STORE_AUTOSHOW_NAME");
        // Any editMode other than 1, 2 or 3 opens no mode at all.
        int editMode = getEditMode();
        // 1: keyboard, 2: color panel, 3: font panel
        if (editMode == 1) {
            enterKeyboardMode(true);
        } else if (editMode == 2) {
            showColorPanel();
        } else if (editMode == 3) {
            showFontPanel();
        }

        mTextEntryMode = getEntryMode();
        Logger2.debug("TextFragment", "editTextMode=" + editMode);
        // Each registration and attachment made here is undone in onDestroyView: keyboard
        // helper, layout listener, selectable flag, masks and overlay.
        mKeyboardHelper.register(mActivity, this);
        // The selected item is looked up twice; either lookup may return null when no text item is
        // selected.
        if (ItemUtils.getSelectedTextItem() != null) {
            ItemUtils.getSelectedTextItem().setEditing(true);
        }
        mItemView.setItemSelectable(false);

        showEditLayoutTools();

        // Kept so onDestroyView can remove this exact listener.
        globalLayoutListener = KeyboardUtils.attach(mActivity, mBottomChildLayout);
        // The callback sets the EditText's focus to the opposite of the hasFocus value it is
        // given.
        KeyboardLayoutHelper.attach(mBottomChildLayout, null, mEditText, (hasFocus) -> {
            if (hasFocus) {
                mEditText.clearFocus();
            } else {
                mEditText.requestFocus();
            }
        });

        // The item's state is saved to its bundle only in entry mode 1.
        TextItem item = ItemUtils.getSelectedTextItem();
        if (item != null && mTextEntryMode == 1) {
            item.saveToBundle();
        }

        ViewHelper.setVisibleOrGone(mMaskView, false);
        ViewHelper.setVisibleOrGone(mContentMask, false);

        if (mEditCallback != null) {
            mEditCallback.hideOverlay();
        }

        // The video player is paused while the text is being edited.
        if (mActivity instanceof EditActivity) {
            ((EditActivity)mActivity).pausePlayer();
        }
    }

    @Override
    public void onDestroyView() {
        // The edit panel is hidden and editing ends for every instance, restored or not.
        super.onDestroyView();
        ViewHelper.setVisibleOrGone(mBottomPanel, false);
        getItemView().setEditingText(false);
        // A restored instance is already closing. Only the edit panel is hidden and editing ends.
        if (mRestored) {
            return;
        }

        mItemView.setItemSelectable(true);
        ViewHelper.setVisibleOrGone(mMaskView, true);
        ViewHelper.setVisibleOrGone(mContentMask, true);
        mPresenter.destroy();
        mPresenter.refresh();

        // When the presenter reports no selected item, every text item's selected flag is cleared.
        if (!mPresenter.isItemSelected()) {
            List<BaseItem> textItems = ItemUtils.getTextItems();
            if (textItems.size() > 0) {
                for (int i = 0; i < textItems.size(); i++) {
                    ((TextItem) textItems.get(i)).selected = false;
                }
            }
        }
        disableItemView();
        ((ViewGroup) mActivity.findViewById(android.R.id.content)).getViewTreeObserver()
                .removeOnGlobalLayoutListener(globalLayoutListener);
        mKeyboardHelper.unregister(mActivity);

        showEditLayoutTools();

        if (mEditCallback != null) {
            mEditCallback.showOverlay();
        }
    }

    @Override
    public void onPause() {
        // The keyboard status is recorded before the keyboard is hidden, so the recorded state is
        // the one the user left.
        super.onPause();
        if (mRestored) return;
        mBottomChildLayout.recordKeyboardStatus(mActivity.getWindow());
        KeyboardUtils.hideKeyboard(mEditText);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restored instances skip resuming the presenter and enabling the item view.
        if (mRestored) return;
        mPresenter.resume();
        enableItemView();
    }

    /**
     * Spacer bound to u5; every mode method hides it.
     */
    Space mSpace;

    /**
     * Receives clicks from the five tab buttons bound in TextFragment_ViewBinding. eo refreshes
     * the presenter before applyText and then passes this class to c.d; fh enters keyboard mode
     * and asks for the keyboard; fa, fc and fb open the font, color and adjust panels.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.eo:
                ViewHelper.logSelectContent(mContext, mClickEventName, "Apply");
                mPresenter.refresh();
                mPresenter.applyText();
                c.d(mActivity, TextFragment.class);
                break;
            case R.id.fh:
                enterKeyboardMode(true);
                ViewHelper.logSelectContent(mContext, mClickEventName, "SoftKeyBoard");
                break;
            case R.id.fa:
                showFontPanel();
                ViewHelper.logSelectContent(mContext, mClickEventName, "FontStyle");
                break;
            case R.id.fc:
                showColorPanel();
                ViewHelper.logSelectContent(mContext, mClickEventName, "TextColor");
                break;
            case R.id.fb:
                updateDisplaySizes();
                ViewHelper.logSelectContent(mContext, mClickEventName, "Snap");
                break;
        }
    }

    /**
     * Called from onViewCreated in mode 1, from the fh button with true, and from a keyboard-open
     * event with false. The tab area takes the keyboard height, so setBottomLayoutHeight gives the
     * edit panel the rest of the screen. Each of the three tab panel classes is handed to c.a.
     */
    public void enterKeyboardMode(boolean showKeyboard) {
        setBottomLayoutHeight(KeyboardUtils.getKeyboardHeight(mContext));
        keyboardShown = true;

        ViewHelper.setVisibleOrGone(mBottomChildLayout, true);
        ViewHelper.setVisibleOrGone(mBottomPanel, true);
        ViewHelper.setVisibleOrGone(mSpace, false);
        ViewHelper.selectChild(mTextTabLayout, mBtnKeyboard);
        ViewHelper.setVisibleOrGone(mTextLayout, false);

        c.a(getChildFragmentManager(), TextFontPanel.class);
        c.a(getChildFragmentManager(), TextColorPanel.class);
        c.a(getChildFragmentManager(), TextAdjustPanel.class);

        // Runs once per launch, because the name is cleared and the key removed below. An empty
        // name, or a name matching no FontItem, leaves the saved font as it is.
        if (mAutoShowName != null) {
            // Resolve the full path of the store font to pre-select
            String fontPath = null;
            if (!mAutoShowName.isEmpty()) {
                FontItem fontItem = null;
                // The first entry whose name matches case-insensitively and is a FontItem wins;
                // its path is the font folder for that name, a separator, and the item's file
                // name.
                for (BaseMusicInfo item : CloudStoreManager.getInstance().getFontList()) {
                    if (item.name.equalsIgnoreCase(mAutoShowName) && (item instanceof FontItem)) {
                        fontItem = (FontItem) item;
                        break;
                    }
                }
                if (fontItem != null) {
                    fontPath = StoragePaths.getFontPath(fontItem.name) + File.separator
                            + fontItem.getFileName();
                }
            }
            Preferences.setTextFont(mContext, fontPath);
            // getArguments() is non-null here, because mAutoShowName can only be non-null when it
            // was read from the arguments.
            getArguments().remove("STORE_AUTOSHOW_NAME");
            mAutoShowName = null;
        }

        // Runs on every entry, after the font preference is settled.
        mPresenter.startTextInput(showKeyboard);
    }

    /**
     * Returns early when the fragment is not added, since getChildFragmentManager cannot be used
     * then. Each panel is found by its class-name tag, and only the panels present at that moment
     * are updated.
     */
    public void updatePanels(TextItem textItem) {
        if(!isAdded()) {
            return;
        }
        Fragment fragment = null;
        fragment = getChildFragmentManager().findFragmentByTag(TextColorPanel.class.getName());
        if (fragment != null) {
            ((TextColorPanel) fragment).updateFromItem(textItem);
        }
        fragment = getChildFragmentManager().findFragmentByTag(TextAdjustPanel.class.getName());
        if (fragment != null) {
            ((TextAdjustPanel) fragment).updateForItem(textItem);
        }
        fragment = getChildFragmentManager().findFragmentByTag(TextFontPanel.class.getName());
        if (fragment != null) {
            ((TextFontPanel) fragment).onTextItemChanged(textItem);
        }
    }

    /**
     * Another text item was tapped while this editor is open: typing and the panels follow it.
     */
    public void selectTextItem(TextItem textItem) {
        // The presenter switches its target first, so the panels are updated for the item it now
        // edits.
        mPresenter.selectTextItem(textItem);
        updatePanels(textItem);
    }

    @Override
    protected TextPresenter createPresenter() {
        return new TextPresenter(mEditText);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // keyboardShown is saved as true only when keyboard mode is set and the edit panel is not
        // on screen; keyboard mode with the panel visible saves false.
        keyboardShown = keyboardShown && !mBottomPanel.isShown();
        FilePathStore.saveTextItemEntryMode(outState, mTextEntryMode);
        FilePathStore.saveTextItemState(outState, keyboardShown);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called with the saved bundle even on a first creation, when that bundle is null.
        keyboardShown = FilePathStore.restoreTextItemState(savedInstanceState);
        // -1 marks "no saved entry mode" in the debug log and in mTextEntryMode until
        // onViewCreated replaces it.
        int entryMode = -1;
        if (savedInstanceState != null) {
            entryMode = savedInstanceState.getInt("KEY_TEXT_ITEM_ENTRY_MODE", -1);
        }
        Logger2.debug("ImageTextBundle", "restoreTextItemEntryMode : " + entryMode);
        mTextEntryMode = entryMode;
    }

    @Override
    public void setApplyEnabled(boolean isEnabled) {
        this.mBtnConfirm.setEnabled(isEnabled);
        // x3 is shown when the button is enabled and x4 when it is disabled.
        this.mBtnConfirm.setImageResource(isEnabled ? R.drawable.x3 : R.drawable.x4);
    }

    @Override
    public void showTextEditor(TextItem textItem) {
        if (mActivity instanceof EditActivity) {
            ((EditActivity) mActivity).onTextItemChanged(textItem);
        }
    }

    @Override
    public Rect getCanvasRect() {
        // The video editor has no photo canvas: its texts are laid out over the video's item view.
        if (mActivity instanceof EditActivity) {
            // Width and height are read at call time, so the rect is empty before the item view
            // has been laid out.
            return new Rect(0, 0, getItemView().getWidth(), getItemView().getHeight());
        }
        return PhotoGridManager.getCanvasRect();
    }

    @Override
    public void onTextItemRemoved(TextItem textItem) {
        if (mActivity instanceof EditActivity) {
            ((EditActivity) mActivity).onTextItemRemoved(textItem);
        }
    }

    @Override
    protected String getFragmentTag() {
        return TextFragment.class.getSimpleName();
    }

    @Override
    protected boolean needsScaleUpdate() {
        return false;
    }

    @Override
    protected Rect computeMaxDisplaySize(int bottomHeight1, int bottomHeight2) {
        return null;
    }

    @Override
    public void onSoftKeyboardStatusChanged(final int softKeyboardHeight, final boolean isOpen) {
        Logger2.debug("TextFragment", "Soft keyboard status: isOpen=" + isOpen + ", softKeyboardHeight = " + softKeyboardHeight);
        if (isOpen) { //键盘打开时，根据键盘高度hook
            Logger2.debug("TextFragment", "软键盘打开");
            // The keyboard is already open, so the presenter is not asked to show it again. The
            // mode key is removed so a later getEditMode returns its default.
            enterKeyboardMode(false);
            if (getArguments() != null) {
                getArguments().remove("EXTRA_KEY_EDIT_TEXT_MODE");
            }
        } else {
            Logger2.debug("TextFragment", "软键盘关闭");
            keyboardShown = false;
            ViewHelper.setVisibleOrGone(mBottomPanel, false);
            // On close, a true applyEdit result moves to the font tab; a false result passes this
            // class to c.d, the same call cancel makes.
            if (mPresenter.applyEdit()) {
                ViewHelper.setVisibleOrGone(mTextLayout, true);
                showFontPanel();
            } else {
                c.d(mActivity, TextFragment.class);
            }
        }
    }

    /**
     * Assigned by TextFragment_ViewBinding and set back to null by its unbind; the mFrameLayout
     * fields are used only there.
     */
    AppCompatImageView mBtnApply;
    AppCompatImageView mBtnKeyboard;
    AppCompatImageView mBtnFontColor;
    AppCompatImageView mBtnFont;
    AppCompatImageView mBtnFontAdjust;
    ViewGroup mTextLayout;
    ViewGroup mTextTabLayout;
    KPSwitchFSPanelFrameLayout mBottomChildLayout;
    FrameLayout mFrameLayoutFont;
    FrameLayout mFrameLayoutColor;
    FrameLayout mFrameLayoutAdjust;
}
