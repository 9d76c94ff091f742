/*
 * A contract only; the presenter decides whether to prompt, and implementations decide only how.
 */
package unnamed;

/**
 * The result screen as its presenter sees it.
 */
public interface ResultView {
    /**
     * Shows the rate prompt: the app's own "enjoy" dialog when showAppDialog is set, else the
     * five-star dialog.
     */
    void showRateDialog(boolean showAppDialog);

    void onPanelClosed();
}
