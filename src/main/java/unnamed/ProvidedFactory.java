/*
 * A singleton factory whose get builds a new ProvidedObject on every call and passes it through a
 * non-null check before returning it.
 */
package unnamed;

public final class ProvidedFactory implements Factory {
  private static final ProvidedFactory INSTANCE = new ProvidedFactory();

  public static ProvidedFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public Object get() {
    ProvidedObject provided = new ProvidedObject();
    DimensionUtils.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }
}
