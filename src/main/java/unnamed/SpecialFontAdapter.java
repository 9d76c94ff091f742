/*
 * Lists the default font at position 0 and each PackInfo at its list index plus one. Both
 * selectedIndex and activeIndex are therefore adapter positions, not list indexes. selectByFontKey
 * and setSpecialFontKey map a local path or a store name to such a position. Binding draws each
 * name in its own typeface once the font is ready, and shows a progress view on the active item
 * while its font is not ready. Every setter rebinds the whole list.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * The row of special fonts: the default font first, then the store's special fonts. The active
 * one is being fetched, the selected one is in use.
 */
public class SpecialFontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<PackInfo> fonts;
    /**
     * -1 means no item; 0 is the default font.
     */
    private int selectedIndex = -1;
    private int activeIndex = -1;

    public SpecialFontAdapter(Context context, List<PackInfo> fonts) {
        this.context = context;
        this.fonts = fonts;
    }

    /**
     * Selects the special font of this file, or nothing.
     */
    public void selectByFontKey(String fontPath) {
        selectedIndex = -1;
        for (int i = 0; i < fonts.size(); i++) {
            if (fonts.get(i).getLocalPath().equals(fontPath)) {
                // The loop has no break, so when paths are duplicated the last match wins.
                selectedIndex = i + 1;
            }
        }
        // Selecting also moves the active marker. A path not in the list sets both to -1, which
        // leaves even the default font unmarked.
        activeIndex = selectedIndex;
        notifyDataSetChanged();
    }

    /**
     * The special font of this store key becomes the active one.
     */
    public void setSpecialFontKey(String key) {
        for (int i = 0; i < fonts.size(); i++) {
            // Names are matched ignoring case, and the last match wins. With no match, activeIndex
            // keeps its old value, unlike selectByFontKey.
            if (fonts.get(i).name.equalsIgnoreCase(key)) {
                activeIndex = i + 1;
            }
        }
        notifyDataSetChanged();
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public void setActiveIndex(int index) {
        activeIndex = index;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra item for the default font.
        return fonts.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewHolder is abstract, hence the empty subclass. Views are looked up again on every
        // bind instead of being kept in the holder.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.text_special_font_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView title = holder.itemView.findViewById(R.id.text_font_title);
        View progress = holder.itemView.findViewById(R.id.text_font_state);
        Typeface typeface;
        if (position == 0) {
            title.setText(R.string.text_font_default);
            typeface = TypefaceCache.getTypeface(context, FontPresenter.DEFAULT_FONT);
        } else {
            PackInfo font = fonts.get(position - 1);
            title.setText(font.getDisplayName());
            // Until the font is ready no typeface is loaded, and the name is shown in
            // Typeface.DEFAULT.
            typeface = CloudStoreManager.isFontReady(font) ? TypefaceCache.getTypeface(context, font.getLocalPath()) : null;
        }
        title.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
        // Selection is shown through the view's selected state, so it appears through the item
        // layout's state-aware drawables.
        holder.itemView.setSelected(position == selectedIndex);
        // The fetch in progress shows on the active font until it is ready.
        ViewHelper.setVisibleOrGone(progress, position == activeIndex && position > 0
                && !CloudStoreManager.isFontReady(fonts.get(position - 1)));
    }
}
