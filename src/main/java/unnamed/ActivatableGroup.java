/*
 * Holds an active flag, 1 after start and 0 after stop; start calls onStart on each child, while
 * stop recurses into each child's stop.
 */
package unnamed;

import java.util.HashSet;

public class ActivatableGroup {
    HashSet<ActivatableGroup> children = new HashSet<>(2);
    int state = 0;
    public void start() {
        state = 1;
        for(ActivatableGroup child : children) {
            child.onStart();
        }
    }

    public void stop() {
        state = 0;
        for(ActivatableGroup child : children) {
            child.stop();
        }
    }

    public boolean isActive() {
        return state == 1;
    }

    public void onStart() {

    }
}
