/*
 * Creates an instance of T for the given reflective Type.
 */
package unnamed;

import java.lang.reflect.Type;

public interface TypeInstanceFactory<T> {
    T createInstance(Type typeOfT);
}
