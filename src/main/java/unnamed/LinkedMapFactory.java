/*
 * Creates empty insertion-ordered maps; the constructor argument is ignored.
 */
package unnamed;

import java.util.LinkedHashMap;

/**
 * Linked Map factory.
 */
class LinkedMapFactory implements MapFactory {
    LinkedMapFactory(ConstructorConstructor constructorConstructor) {
    }

    @Override
    public Object create() {
        return new LinkedHashMap();
    }
}
