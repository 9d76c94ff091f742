/*
 * Applies a font to the selected text item and saves the choice in the preferences: the default
 * font at once, or a store font, which may need a download first. The two pending fields link
 * selectSpecialFont to the download callbacks. They record which font and row are waiting, so only
 * that font's success or failure reaches the view. loadFonts registers the presenter with the
 * store's downloads and onDestroy unregisters it, so callbacks arrive only between the two calls.
 */
package unnamed;

import android.content.Context;

import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts fonts on the selected text item: the default font, and the store's special fonts, which
 * come with a style and are downloaded first when needed.
 */
public class FontPresenter extends BasePresenter<FontView> implements CloudStoreManager.DownloadListener {
    /**
     * The font a new text item starts with.
     */
    public static final String DEFAULT_FONT = "Roboto-Medium.ttf";

    private PackInfo pendingFont;
    /**
     * The row of pendingFont; it is still read after a failure has cleared pendingFont.
     */
    private int pendingIndex;

    @Override
    public String getTag() {
        return "FontPresenter";
    }

    /**
     * Lists the special fonts the store offers and follows their downloads.
     */
    public void loadFonts(Context context) {
        List<PackInfo> fonts = new ArrayList<>();
        // Copies the store list before filtering, so only PackInfo entries are kept and a change
        // to the store list during the loop cannot break it.
        for (BaseMusicInfo item : new ArrayList<>(CloudStoreManager.getInstance().getFontList())) {
            if (item instanceof PackInfo) {
                fonts.add((PackInfo) item);
            }
        }
        CloudStoreManager.getInstance().addDownloadListener(this);
        view.onFontListLoaded(fonts);
    }

    public void selectDefaultFont() {
        TextItem textItem = ItemUtils.getSelectedTextItem();
        if (textItem == null) {
            return;
        }
        // Clearing the pending font means a download that finishes later no longer re-selects that
        // special font over the default.
        pendingFont = null;
        // Row 0 is saved as the selected font position.
        StringUtils.putInt(context, "SelectFontPosition", 0);
        Preferences.setTextFont(context, DEFAULT_FONT);
        textItem.setTypeface(TypefaceCache.getTypeface(context, DEFAULT_FONT));
        textItem.applyStylePreset(DEFAULT_FONT);
        view.refreshView();
    }

    /**
     * A special font not on the device yet is downloaded first; onItemSelected comes back when it
     * is there.
     */
    public void selectSpecialFont(PackInfo font, int index) {
        TextItem textItem = ItemUtils.getSelectedTextItem();
        if (textItem == null) {
            return;
        }
        if (!CloudStoreManager.isFontReady(font)) {
            // Fetching a store item unlocks it, so a paid font is fetched only once bought.
            if (font.activeType == 2 && !androidx.core.app.c.h(context) && androidx.core.app.c.e(context, font.name)) {
                return;
            }
            // Recorded before the download starts, so the callbacks can match the download by
            // name.
            pendingFont = font;
            pendingIndex = index;
            view.onSpecialFontChanged(index);
            CloudStoreManager.getInstance().downloadItem(font);
            return;
        }
        // The font is already on the device, so any choice still waiting for a download is
        // dropped.
        pendingFont = null;
        String path = font.getLocalPath();
        StringUtils.putInt(context, "SelectFontPosition", index);
        Preferences.setTextFont(context, path);
        // The font's picture fills the letters of the styles that use one.
        textItem.setFontTexturePath(StoragePaths.getFontPath(font.name) + File.separator + font.getDisplayName());
        // The style goes by the font's title; the item keeps the file as its font.
        textItem.applyStylePreset(font.getDisplayName());
        textItem.setFontName(path);
        textItem.setArtFont(true);
        textItem.setTypeface(TypefaceCache.getTypeface(context, path));
        view.refreshView();
    }

    @Override
    public void onDownloadStart(String name) {
    }

    @Override
    public void onDownloadProgress(String name, int progress) {
    }

    @Override
    public void onDownloadSuccess(String name) {
        // Names are compared ignoring case, and downloads of other items are ignored. pendingFont
        // stays set here.
        if (pendingFont != null && pendingFont.name.equalsIgnoreCase(name)) {
            view.onItemSelected(pendingIndex);
        }
    }

    @Override
    public void onDownloadFailed(String name) {
        if (pendingFont != null && pendingFont.name.equalsIgnoreCase(name)) {
            // pendingIndex is left unchanged, so the view still gets the row whose download
            // failed.
            pendingFont = null;
            view.onItemLocked(pendingIndex);
        }
    }

    @Override
    public boolean onDestroy() {
        // Pairs with the addDownloadListener call in loadFonts.
        CloudStoreManager.getInstance().removeDownloadListener(this);
        return super.onDestroy();
    }
}
