/*
 * Extends TypedMarker for a presenter type and adds a method that registers a class.
 */
package unnamed;

public interface ClassRegistrar<P extends BasePresenter> extends TypedMarker<P> {
    void register(Class<?> clazz);
}
