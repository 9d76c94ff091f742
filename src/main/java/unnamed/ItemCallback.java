/*
 * Declares the calls BaseImagePresenter makes on whatever shows the edited image: the edit
 * layout's progress and rendering, the item view, dragging and the content size.
 * ImagePresenterView extends it for the editor screen.
 */
package unnamed;

/**
 * What BaseImagePresenter asks of the screen or panel that shows the edited image: the edit
 * layout's progress and render flags, the item view, and the content size.
 */
public interface ItemCallback {
    void resizeContent(int width, int height);

    /** Renders the edit layout with all flags (15). */
    void showEditLayoutTools();

    /** Renders the edit layout with the given flags, e.g. 64 to reuse the current filter. */
    void setEditLayoutProgress(int flags);

    /** A tool panel shows the edit layout's progress view with no percentage; the editor hides it. */
    void hideEditLayout();

    /** Hides the edit layout's progress view. */
    void onBack();

    void onHide();

    void showItemView();

    void hideItemView();

    void setItemViewMenuVisible(boolean visible);

    void setDragEnabled(boolean enabled);
}
