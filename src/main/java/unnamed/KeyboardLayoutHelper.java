/*
 * Wires a toggle between the soft keyboard and a panel shown in its place. The panel's visibility
 * is the only state. The listener hears every switch in either direction.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Switches between the soft keyboard and the panel that takes its place.
 */
public class KeyboardLayoutHelper {

    public interface SwitchClickListener {
        /**
         * @param switchToPanel true when the panel replaces the keyboard, false for the way back
         */
        void onClickSwitch(boolean switchToPanel);
    }

    /**
     * A tap on the switch view (may be null) swaps keyboard and panel; touching the focus view
     * brings the keyboard back while the panel is shown.
     */
    public static void attach(final View panel, View switchView, final View focusView,
                              final SwitchClickListener listener) {
        if (switchView != null) {
            switchView.setOnClickListener(v -> {
                // A hidden panel means the tap is heading for the panel, so the keyboard is hidden
                // before the panel is shown. The way back only shows the keyboard and leaves the
                // panel visible for the listener.
                boolean toPanel = panel.getVisibility() != View.VISIBLE;
                if (toPanel) {
                    KeyboardUtils.hideKeyboard(focusView);
                    panel.setVisibility(View.VISIBLE);
                } else {
                    KeyboardUtils.showKeyboard(focusView);
                }
                listener.onClickSwitch(toPanel);
            });
        }
        focusView.setOnTouchListener((v, event) -> {
            // A finger lifted on the unfocused focus view while the panel shows reports a switch
            // back to the keyboard. Returning false lets the view still handle the touch, for
            // example by taking focus.
            if (event.getAction() == MotionEvent.ACTION_UP && panel.getVisibility() == View.VISIBLE
                    && !focusView.hasFocus()) {
                listener.onClickSwitch(false);
            }
            return false;
        });
    }
}
