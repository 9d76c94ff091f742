/*
 * Keeps one shared stateless instance, handed out by getInstance, whose single override passes the
 * given container to ComponentSupplier.access$1000 and returns its result.
 */
package unnamed;

final class ComponentFactory implements com.google.firebase.components.g {

  private static final ComponentFactory INSTANCE = new ComponentFactory();

  private ComponentFactory() {}

  public static com.google.firebase.components.g getInstance() {
    return INSTANCE;
  }

  @Override
  public Object a(com.google.firebase.components.e container) {
    return ComponentSupplier.access$1000(container);
  }
}
