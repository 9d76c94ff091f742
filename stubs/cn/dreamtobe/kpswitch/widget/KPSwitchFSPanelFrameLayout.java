// Stand-in for JKeyboardPanelSwitch's KPSwitchFSPanelFrameLayout (cn.dreamtobe.kpswitch, a library
// no registry here serves): the panel under a full-screen editor that takes the soft keyboard's
// height. It remembers which view had the keyboard when the screen paused and gives that view the
// focus and the keyboard back once the keyboard has gone.
package cn.dreamtobe.kpswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

public class KPSwitchFSPanelFrameLayout extends FrameLayout {
    private boolean keyboardShowing;
    private View recordedFocusView;

    public KPSwitchFSPanelFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the panel to the keyboard's height. */
    public void refreshHeight(int panelHeight) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height != panelHeight) {
            params.height = panelHeight;
            setLayoutParams(params);
        }
    }

    public void onKeyboardShowing(boolean showing) {
        keyboardShowing = showing;
        if (!showing && recordedFocusView != null) {
            recordedFocusView.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(recordedFocusView, 0);
            recordedFocusView = null;
        }
    }

    /** Call on pause: keeps the focused view if the keyboard is up, else drops its focus. */
    public void recordKeyboardStatus(Window window) {
        View focusView = window.getCurrentFocus();
        if (focusView == null) {
            return;
        }
        if (keyboardShowing) {
            recordedFocusView = focusView;
        } else {
            focusView.clearFocus();
        }
    }
}
