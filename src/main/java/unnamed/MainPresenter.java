/*
 * Gives BasePresenter the fixed tag "MainPresenter" and otherwise inherits everything unchanged.
 */
package unnamed;

/**
 * The home screen's presenter. The screen does its own work; this one only keeps the view.
 */
public class MainPresenter extends BasePresenter<ViewCallback> {

    @Override
    public String getTag() {
        return "MainPresenter";
    }
}
