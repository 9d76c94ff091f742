package unnamed;

/**
 * The light-FX panel as LightFxPresenter sees it; it also hears from the touch controller.
 */
public interface LightFxView extends Callback<LightFxPresenter>, VnListener {
}
