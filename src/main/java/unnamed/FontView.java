/*
 * Callbacks through which FontPresenter tells the font panel that the font list arrived, which
 * special font is downloading, and whether a download finished or failed, and asks it to redraw.
 */
package unnamed;

import java.util.List;

/**
 * The font panel, as its presenter sees it. The special fonts are numbered as in their list: 0 is
 * the default font and n the special font n - 1.
 */
public interface FontView extends ClassRegistrar<FontPresenter> {
    void onFontListLoaded(List<PackInfo> fontList);

    /**
     * The special font being downloaded, -1 for none.
     */
    void onSpecialFontChanged(int index);

    /**
     * The special font whose download just finished.
     */
    void onItemSelected(int id);

    /**
     * The special font whose download failed.
     */
    void onItemLocked(int id);

    /**
     * Redraws the canvas after the selected text item changed.
     */
    void refreshView();
}
