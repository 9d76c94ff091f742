/*
 * Chooses one accessor implementation when the class loads, by Java major version: below 9, or 9
 * and later. getInstance exposes it for making reflective members accessible.
 */
package unnamed;

import java.lang.reflect.AccessibleObject;

public abstract class ReflectionAccessor2 {
    private static final ReflectionAccessor2 INSTANCE =
            JavaVersionInfo.getMajorVersion() < 9 ? new LegacyReflectionAccessor() : new ModernReflectionAccessor();

    public static ReflectionAccessor2 getInstance() {
        return INSTANCE;
    }

    public abstract void makeAccessible(AccessibleObject ao);
}
