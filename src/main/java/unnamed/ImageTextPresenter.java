/*
 * Ties the text panel's view type to BaseImagePresenter, adding only the tag it reports.
 */
package unnamed;

/**
 * The text tool panel's presenter: the panel only opens the text editor and the font store, so
 * the image work of its base is all it needs.
 */
public class ImageTextPresenter extends BaseImagePresenter<ImageTextView> {

    @Override
    public String getTag() {
        return "ImageTextPresenter";
    }
}
