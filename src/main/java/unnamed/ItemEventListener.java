package unnamed;

/**
 * Callback interface fixed to LightFxPresenter that adds no members of its own.
 */
public interface ItemEventListener extends Callback<LightFxPresenter> {

}
