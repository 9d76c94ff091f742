/*
 * Watches global layout of the activity's content view and turns the covered height into open and
 * closed transitions. On each layout pass, KeyboardUtils.getCoveredHeight is compared with
 * getMinKeyboardHeight, and the listener is called only when the result flips. unregister removes
 * the listener from the content view of the activity it is given, which must be the one used in
 * register.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a listener when the soft keyboard opens or closes over an activity. The keyboard counts
 * as closed at first, so only real changes are reported.
 */
public class SoftKeyboardHelper {
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public interface Listener {
        void onSoftKeyboardStatusChanged(int softKeyboardHeight, boolean isOpen);
    }

    public void register(final Activity activity, final Listener listener) {
        final View content = activity.findViewById(android.R.id.content);
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // This state belongs to each registration, so a new register starts over as closed.
            private boolean open;

            @Override
            public void onGlobalLayout() {
                int height = KeyboardUtils.getCoveredHeight(content);
                // Coverage at or below the minimum counts as closed, so small insets are not
                // reported as a keyboard.
                boolean nowOpen = height > KeyboardUtils.getMinKeyboardHeight(activity);
                if (nowOpen != open) {
                    open = nowOpen;
                    listener.onSoftKeyboardStatusChanged(height, nowOpen);
                }
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void unregister(Activity activity) {
        if (layoutListener != null) {
            activity.findViewById(android.R.id.content).getViewTreeObserver()
                    .removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }
}
