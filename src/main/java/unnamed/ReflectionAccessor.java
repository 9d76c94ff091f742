/*
 * Makes any reflected member usable by calling setAccessible(true) on it directly.
 */
package unnamed;

import java.lang.reflect.AccessibleObject;

final class ReflectionAccessor extends ReflectionAccessor2 {
    @Override
    public void makeAccessible(AccessibleObject object) {
        object.setAccessible(true);
    }
}
