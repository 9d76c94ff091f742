/*
 * Map factory that ignores its constructor argument and returns a new, empty ConcurrentHashMap on
 * every create call.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

class ConcurrentMapFactory implements MapFactory {
    ConcurrentMapFactory(ConstructorConstructor constructorConstructor) {
    }

    @Override
    public Object create() {
        return new ConcurrentHashMap<>();
    }
}
