package unnamed;

/**
 * The text layout panel, as its presenter sees it.
 */
public interface TextAdjustView extends ClassRegistrar<TextAdjustPresenter> {
    /**
     * The selected text item changed: 1 redraws the items on the canvas.
     */
    void refresh(int flag);
}
