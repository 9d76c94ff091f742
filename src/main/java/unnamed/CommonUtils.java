/*
 * Plays circular reveal animations: one opens a view from a point, the other closes a fragment's
 * view toward a point and then takes the fragment away. Both size the circle to the distance from
 * the point to the view's farthest corner, so the circle exactly covers the view. The closing path
 * finds the fragment by its class name as tag, so it must have been added under that tag.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Circular reveal in and out of a full-screen fragment.
 */
public class CommonUtils {

    /**
     * Grows the view in a circle from (x, y) until it is fully shown.
     */
    public static void revealView(View view, int x, int y, long duration) {
        // Posted, so the view is laid out before the animator is built; a view that is detached by
        // then gets no animation.
        view.post(() -> {
            if (!view.isAttachedToWindow()) {
                return;
            }
            Animator animator = ViewAnimationUtils.createCircularReveal(view, x, y, 0f, farthestCorner(view, x, y));
            animator.setDuration(duration);
            animator.start();
        });
    }

    /**
     * Shrinks the fragment's view (found by its class name as tag) in a circle to (x, y), then
     * removes the fragment, popping it from the back stack. Without a shown view it is removed
     * at once.
     */
    public static void revealActivity(AppCompatActivity activity, Class<? extends Fragment> fragmentClass, int x, int y, long duration) {
        // A missing or finishing activity is left alone.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(fragmentClass.getName());
        if (fragment == null) {
            return;
        }
        View view = fragment.getView();
        if (view == null || !view.isAttachedToWindow()) {
            remove(manager, fragment);
            return;
        }
        // Starts at the full covering radius and ends at 0, the reverse of revealView.
        Animator animator = ViewAnimationUtils.createCircularReveal(view, x, y, farthestCorner(view, x, y), 0f);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
                remove(manager, fragment);
            }
        });
        animator.start();
    }

    private static void remove(FragmentManager manager, Fragment fragment) {
        // A transaction after state is saved would throw, and a fragment that is no longer added
        // needs nothing, so both cases skip removal.
        if (manager.isStateSaved() || !fragment.isAdded()) {
            return;
        }
        // With a back stack, the top entry is popped rather than the fragment removed on its own.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            manager.beginTransaction().remove(fragment).commit();
        }
    }

    private static float farthestCorner(View view, int x, int y) {
        // A 1080 by 1920 view with the point at (200, 300) gives dx 880, dy 1620 and a radius of
        // about 1843.
        int dx = Math.max(x, view.getWidth() - x);
        int dy = Math.max(y, view.getHeight() - y);
        return (float) Math.hypot(dx, dy);
    }
}
