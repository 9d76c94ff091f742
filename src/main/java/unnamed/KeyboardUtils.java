/*
 * Tracks the soft keyboard from layout changes. The covered height is the part of the root view
 * below the visible window frame, and anything over 100 dp counts as an open keyboard. Each open
 * measurement is stored in preferences and passed to the panel. getKeyboardHeight reads the stored
 * value, so the panel can be sized while the keyboard is closed.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.jalralin.collagemaker.appdata.Preferences;

import cn.dreamtobe.kpswitch.widget.KPSwitchFSPanelFrameLayout;

/**
 * The soft keyboard: showing and hiding it, and its height, measured while it is open and kept
 * for the panel that stands in for it while it is closed.
 */
public class KeyboardUtils {

    /**
     * The part of the window the keyboard covers, 0 while it is closed.
     */
    static int getCoveredHeight(View view) {
        Rect visible = new Rect();
        view.getWindowVisibleDisplayFrame(visible);
        // For example, a root 2000 px tall with a visible frame ending at 1200 gives 800 covered.
        // Math.max keeps the result from going negative.
        return Math.max(0, view.getRootView().getHeight() - visible.bottom);
    }

    /**
     * Anything lower than this is a system bar, not the keyboard.
     */
    static int getMinKeyboardHeight(Context context) {
        // The check in attach is strictly greater than this, so a height equal to it counts as
        // closed.
        return DensityUtils.dp2px(context, 100.0F);
    }

    /**
     * The last keyboard height seen, or 250 dp before the keyboard was ever open.
     */
    public static int getKeyboardHeight(Context context) {
        return Preferences.getPreferences(context).getInt("KeyboardHeight", DensityUtils.dp2px(context, 250.0F));
    }

    /**
     * Follows the keyboard under the activity's content: while it is open the panel takes its
     * height, which is also kept for getKeyboardHeight. The caller removes the returned listener
     * from the content view's observer.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener attach(final Activity activity,
                                                                 final KPSwitchFSPanelFrameLayout panel) {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Remembers the last reported state, so onKeyboardShowing fires only on a change, not
            // on every layout pass.
            private boolean showing;

            @Override
            public void onGlobalLayout() {
                int height = getCoveredHeight(content);
                boolean open = height > getMinKeyboardHeight(activity);
                if (open) {
                    // Every open pass rewrites the stored height, so a keyboard that changes size
                    // updates it.
                    Preferences.getPreferences(activity).edit().putInt("KeyboardHeight", height).apply();
                    panel.refreshHeight(height);
                }
                if (open != showing) {
                    showing = open;
                    panel.onKeyboardShowing(open);
                }
            }
        };
        // Runs on every global layout of the content view until the caller removes it.
        content.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        return listener;
    }

    public static void showKeyboard(View view) {
        // Focus is requested first because showSoftInput works on the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
