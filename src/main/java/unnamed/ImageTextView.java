package unnamed;

/**
 * The text tool panel, as its presenter sees it.
 */
public interface ImageTextView extends Callback<ImageTextPresenter> {
}
