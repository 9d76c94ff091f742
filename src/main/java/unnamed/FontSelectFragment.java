/*
 * Feeds a font store page to BaseStoreFragment and imports fonts from files. Items come from an
 * injected list or from the CloudStoreManager font list, and are reordered so fonts in the device
 * locale's language come first. Using an item passes it to a visible TextFragment's TextFontPanel,
 * or else opens it in a visible ImageTextFragment. onCreate loads the items and requests a store
 * sync when there are none. Importing launches FileSelectorActivity with request code 14.
 * onActivityResult then selects the chosen font in place, reuses an earlier copy, or copies the
 * file into a Custom font folder, and shows an error dialog on failure.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.c;
import androidx.fragment.app.Fragment;

import com.jalralin.collagemaker.activity.FileSelectorActivity;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.fragment.imagefragment.ImageTextFragment;
import com.jalralin.collagemaker.fragment.imagefragment.TextFontPanel;
import com.jalralin.collagemaker.fragment.imagefragment.TextFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Store page listing fonts below three header rows. It also imports a font file the user picks.
 */
public class FontSelectFragment extends BaseStoreFragment {
    /**
     * Injected list. When it is null or empty, loadStoreItems falls back to the cloud font list.
     */
    private List<BaseMusicInfo> fontItems;

    @Override
    protected int getItemLayoutId() {
        return R.layout.dl;
    }

    @Override
    protected int getHeaderCount() {
        return 3;
    }

    @Override
    protected int getTopMargin() {
        return DensityUtils.dpToPx(this.getContext(), 15.0F);
    }

    @Override
    protected int getItemTopMargin() {
        return DensityUtils.dpToPx(this.getContext(), 10.0F);
    }

    @Override
    protected List<BaseMusicInfo> loadStoreItems() {
        // The fallback is wrapped in a new ArrayList, so later reordering works on that wrapper. A
        // non-empty injected list is returned as it is.
        return this.fontItems == null || this.fontItems.isEmpty() ? new ArrayList<>(CloudStoreManager.getInstance().getFontList()) : this.fontItems;
    }

    /**
     * The name argument is ignored. The list only takes effect the next time loadStoreItems runs,
     * for example in onCreate.
     */
    public void setFontItems(String name, List<BaseMusicInfo> fontItems) {
        this.fontItems = fontItems;
    }

    @Override
    protected void setItems(final List<BaseMusicInfo> list) {
        final List<BaseMusicInfo> matching = new ArrayList<>();
        final List<BaseMusicInfo> sorted = new ArrayList<>();
        final List<BaseMusicInfo> others = new ArrayList<>();
        String localeLanguage = DensityUtils.getLocaleLanguage(this.getActivity());
        // An empty locale language is treated as "en", so English fonts lead in that case.
        if (TextUtils.isEmpty(localeLanguage)) {
            localeLanguage = "en";
        }
        // Fonts in the current locale's language come first
        for (final BaseMusicInfo baseMusicInfo : list) {
            // Items that are not FontItem go into neither list, so they are dropped from the page.
            // The language match ignores case, so "EN" matches "en", and each group keeps its
            // input order.
            if (baseMusicInfo instanceof FontItem) {
                if (localeLanguage.equalsIgnoreCase(((FontItem) baseMusicInfo).language)) {
                    matching.add(baseMusicInfo);
                } else {
                    others.add(baseMusicInfo);
                }
            }
        }
        // Matching fonts first, then the rest. For example, with locale "de", the list [en1, de1,
        // en2] becomes [de1, en1, en2].
        sorted.addAll(matching);
        sorted.addAll(others);
        super.setItems(sorted);
    }

    @Override
    protected String getPageName() {
        return "StoreFontSubFragment";
    }

    @Override
    protected StoreItemFragment createItemFragment() {
        return new StoreFontDetailFragment();
    }

    @Override
    protected void onItemUse(final BaseMusicInfo item) {
        c.d((AppCompatActivity) this.getActivity(), ShopFontFragment.class);
        final Fragment textFragment = (TextFragment) c.a((AppCompatActivity) this.getActivity(), TextFragment.class);
        // The TextFragment path takes priority. When that fragment is visible, the method returns
        // even if no TextFontPanel is attached, and ImageTextFragment is never checked.
        if (textFragment != null && textFragment.isVisible()) {
            final Fragment findFragmentByTag = textFragment.getChildFragmentManager().findFragmentByTag(TextFontPanel.class.getName());
            TextFontPanel textFontPanel = (TextFontPanel) findFragmentByTag;
            if (textFontPanel != null) {
                textFontPanel.selectFontFromNetwork(c.a((FontItem) item));
            }
            return;
        }
        final ImageTextFragment imageTextFragment = (ImageTextFragment) c.a((AppCompatActivity) this.getActivity(), ImageTextFragment.class);
        if (imageTextFragment != null && imageTextFragment.isVisible()) {
            // ImageTextFragment receives only the item's name, not the FontItem itself.
            imageTextFragment.openTextStoreItem(item.name);
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final List<BaseMusicInfo> items = this.loadStoreItems();
        // With no items, the page is left unfilled and only a store sync is requested. setItems is
        // skipped because there is nothing to order.
        if (items.isEmpty()) {
            CloudStoreManager.getInstance().syncStore();
            return;
        }
        this.setItems(items);
    }

    @Override
    protected void bindTitle(final TextView textView, final int position) {
        // Titles are hidden for every position, so the header rows show no title text.
        ViewHelper.setVisibleOrGone(textView, false);
    }

    @Override
    protected void importFonts() {
        // Request code 14 must match the check at the top of onActivityResult.
        this.startActivityForResult(new Intent(this.getActivity(), FileSelectorActivity.class), 14);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a result of -1 (Activity.RESULT_OK) with a non-null intent and request code 14 is
        // handled. Anything else is ignored silently.
        if (requestCode != 14 || resultCode != -1 || intent == null) {
            return;
        }
        final String selectedPath = intent.getStringExtra("FONT_PATH");
        Logger2.log("StoreFontSubFragment", "select path = " + selectedPath);
        if (!TextureUtils.isValidFile(selectedPath, false)) {
            this.showErrorDialog();
            return;
        }
        final Fragment textFragment = (TextFragment) c.a((AppCompatActivity) this.getActivity(), TextFragment.class);
        TextFontPanel textFontPanel;
        // The panel is looked up only when TextFragment exists and is not hidden. Otherwise it
        // stays null: later steps still reuse or copy the file but select nothing.
        if (textFragment != null && !textFragment.isHidden()) {
            final Fragment findFragmentByTag = textFragment.getChildFragmentManager().findFragmentByTag(TextFontPanel.class.getName());
            textFontPanel = (TextFontPanel) findFragmentByTag;
        } else {
            textFontPanel = null;
        }
        final String fontDir = StringUtils.concat(new StringBuilder(), AppConfig.glitchCamDir, "/.font/");
        // A file already under glitchCamDir + "/.font/" is selected in place without copying, but
        // only when a panel exists. With no panel, the flow goes on to the Custom folder checks.
        if (selectedPath.startsWith(fontDir) && textFontPanel != null) {
            textFontPanel.selectFont(selectedPath);
            c.d((AppCompatActivity) this.getActivity(), ShopFontFragment.class);
            return;
        }
        final File file = new File(selectedPath);
        final File customDir = new File(StringUtils.concat(fontDir, "Custom"));
        if (customDir.exists()) {
            // Reuse an already imported copy of the same font
            for (final File existingFile : customDir.listFiles()) {
                // A match needs both the same file name and the same byte length. For example, an
                // existing "a.ttf" of 2048 bytes is reused for a 2048-byte "a.ttf". A same-named
                // file of a different length falls through and is overwritten by the copy below. A
                // match returns even when the panel is null.
                if (existingFile.isFile() && existingFile.getName().equals(file.getName()) && existingFile.length() == file.length()) {
                    if (textFontPanel != null) {
                        textFontPanel.selectFont(existingFile.getAbsolutePath());
                        c.d((AppCompatActivity) this.getActivity(), ShopFontFragment.class);
                    }
                    return;
                }
            }
        }
        // The source is checked only after the reuse scan, so an earlier copy can still be
        // selected when the picked file no longer exists.
        if (!file.exists()) {
            this.showErrorDialog();
            return;
        }
        final String customDirPath = StoragePaths.getFontPath("Custom");
        FileUtils.mkdirsIfMissing(customDirPath);
        final File targetFile = new File(customDirPath, file.getName());
        boolean copied = false;
        // The labelled block lets creation failures skip the copy with break copy. copied then
        // stays false, which leads to the error dialog.
        copy:
        if (file.exists() && (targetFile.getParentFile().exists() || targetFile.getParentFile().mkdirs())) {
            // An existing target is not recreated. FileOutputStream truncates it and writes the
            // new contents over it.
            if (!targetFile.exists()) {
                try {
                    if (!targetFile.createNewFile()) {
                        break copy;
                    }
                } catch (Exception ex) {
                    targetFile.delete();
                    ex.printStackTrace();
                    break copy;
                }
            }
            FileInputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = new FileInputStream(file);
                outputStream = new FileOutputStream(targetFile);
                final byte[] buffer = new byte[1024];
                // The file is copied in 1024-byte chunks until read returns -1 at end of file. The
                // loop also stops on a zero-length read.
                while (true) {
                    final int read = inputStream.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                // Set only after the whole loop finishes without an exception. A partly written
                // target still counts as a failure.
                copied = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // A successful copy is selected through selectFontFromNetwork, not selectFont. When there
        // is no panel, the file stays copied and no dialog is shown.
        if (copied) {
            if (textFontPanel != null) {
                textFontPanel.selectFontFromNetwork(targetFile.getAbsolutePath());
                c.d((AppCompatActivity) this.getActivity(), ShopFontFragment.class);
            }
        } else {
            this.showErrorDialog();
        }
    }

    /**
     * Anything thrown while building or showing the dialog is caught and printed, so it does not
     * reach the caller. The positive button only sends feedback when isAdded() is true.
     */
    private void showErrorDialog() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setMessage(R.string.g6);
            builder.setPositiveButton(R.string.qy, (dialog, which) -> {
                if (!this.isAdded()) {
                    return;
                }
                AppUtils.sendFeedbackEmail(this.getActivity(), null, this.getResources().getString(R.string.di));
            });
            builder.setNegativeButton(R.string.bv, (dialog, which) -> {
            });
            builder.create();
            builder.show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
