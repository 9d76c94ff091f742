package unnamed;

/**
 * The text colour panel, as its presenter sees it.
 */
public interface TextColorView extends ClassRegistrar<TextColorPresenter> {
    /**
     * The selected text item changed: 1 redraws the items on the canvas.
     */
    void refresh(int flag);
}
