/*
 * Builds the font rows in a fixed order (app assets, then store fonts, then files in the Custom
 * font folder) and rebuilds them on every refresh. The selection is kept as a row index, so each
 * rebuild looks the selected font up again by file or by store key. A row draws its title in its
 * own font only when that font is available, and otherwise in the default typeface.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * The font list: the app's fonts, the store's fonts and the fonts imported from files, each row
 * written in its own font. A store font still to download or unlock shows a label instead.
 */
public class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<FontInfo> fonts = new ArrayList<>();
    /**
     * -1 means no row is selected; getFontInfo returns null for it.
     */
    private int selectedPosition = -1;

    public FontAdapter(Context context) {
        this.context = context;
        load();
    }

    private void load() {
        // Cleared first, so each call rebuilds the whole list, and selectedPosition may point at a
        // different row until it is looked up again.
        fonts.clear();
        try {
            // Only names at the top level of the assets are listed, and FileUtils.isFontFile
            // decides which of them count as fonts.
            for (String name : context.getAssets().list("")) {
                if (FileUtils.isFontFile(name)) {
                    fonts.add(new FontInfo(name, null, titleOf(name)));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Loops over a copy of the store list, so a change to that list during the loop cannot
        // break the iteration. Entries that are not a FontItem are skipped.
        for (BaseMusicInfo item : new ArrayList<>(CloudStoreManager.getInstance().getFontList())) {
            if (!(item instanceof FontItem)) {
                continue;
            }
            // A PackInfo row uses its own getLocalPath as the font file; the title always comes
            // from the item's file name.
            String path = item instanceof PackInfo ? ((PackInfo) item).getLocalPath() : androidx.core.app.c.a((FontItem) item);
            FontInfo info = new FontInfo(path, item.name, titleOf(((FontItem) item).getFileName()));
            // Unavailable when isFontReady is false, or when both of the lock checks that follow
            // hold.
            info.unavailable = !CloudStoreManager.isFontReady((FontItem) item)
                    || (androidx.core.app.c.e(context, item.name) && !androidx.core.app.c.h(context));
            fonts.add(info);
        }
        // listFiles returns null when the folder is missing, and the check below treats that as no
        // imported fonts.
        File[] imported = new File(StoragePaths.getFontPath("Custom")).listFiles();
        if (imported != null) {
            for (File file : imported) {
                if (file.isFile() && FileUtils.isFontFile(file.getName())) {
                    fonts.add(new FontInfo(file.getAbsolutePath(), null, titleOf(file.getName())));
                }
            }
        }
    }

    /**
     * Drops the last extension, so "Roboto-Medium.ttf" gives "Roboto-Medium". A name whose only
     * dot comes first, such as ".ttf", stays whole, and null gives an empty title.
     */
    private static String titleOf(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * Returns the first matching row, or -1. byKey compares store keys, and otherwise font files
     * are compared; rows with a null value never match.
     */
    private int indexOf(String fontName, boolean byKey) {
        for (int i = 0; i < fonts.size(); i++) {
            String value = byKey ? fonts.get(i).fontKey : fonts.get(i).fontName;
            if (value != null && value.equals(fontName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the list again, keeping the selected font selected.
     */
    public void refresh() {
        FontInfo selected = getFontInfo(selectedPosition);
        load();
        // Found again by font file; if the rebuilt list no longer has it, nothing is selected.
        selectedPosition = selected == null ? -1 : indexOf(selected.fontName, false);
        notifyDataSetChanged();
    }

    /**
     * The store font of this key was just unlocked: it becomes the selected row.
     */
    public void updateFontState(String fontKey) {
        load();
        // Any earlier selection is dropped; the result is -1 when no row has this key.
        selectedPosition = indexOf(fontKey, true);
        notifyDataSetChanged();
    }

    /**
     * The store font of this key was just downloaded. It becomes the selected row unless a
     * special font is the one in use.
     */
    public void refreshFontState(String fontKey, boolean specialSelected) {
        if (specialSelected) {
            refresh();
        } else {
            updateFontState(fontKey);
        }
    }

    /**
     * Selects the row of this font file, adding a row for a file the list does not have yet (a
     * font just imported or downloaded).
     */
    public void setCurrentFont(String fontName) {
        // The added row has no store key, and the next load drops it unless one of the three
        // sources lists that file.
        if (indexOf(fontName, false) < 0) {
            fonts.add(new FontInfo(fontName, null, titleOf(new File(fontName).getName())));
        }
        selectFontKey(fontName);
    }

    /**
     * Selects the row of this font file; none when the list does not have it.
     */
    public void selectFontKey(String fontName) {
        selectedPosition = indexOf(fontName, false);
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public FontInfo getFontInfo(int position) {
        // Null for -1 or any index outside the list, so callers can pass selectedPosition as it
        // is.
        return position >= 0 && position < fonts.size() ? fonts.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.text_font_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FontInfo info = fonts.get(position);
        ViewHolder row = (ViewHolder) holder;
        row.titleView.setText(info.displayName);
        // An unavailable font is not loaded at all, and a null from TypefaceCache also falls back
        // to Typeface.DEFAULT.
        Typeface typeface = info.unavailable ? null : TypefaceCache.getTypeface(context, info.fontName);
        row.titleView.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
        ViewHelper.setVisibleOrGone(row.nameView, info.unavailable);
        // Rows are recycled, so each bind must set the selected state to true or false.
        row.itemView.setSelected(position == selectedPosition);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        /**
         * Shown while the font must be downloaded or unlocked.
         */
        public final TextView nameView;

        ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text_font_title);
            nameView = itemView.findViewById(R.id.text_font_state);
        }
    }
}
