package unnamed;

/**
 * The frame panel as FramePresenter sees it.
 */
public interface FrameView extends Callback<FramePresenter> {
}
