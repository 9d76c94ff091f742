/*
 * Stateless shared Transformer: it casts each input to Payloads, so any other type throws
 * ClassCastException, and returns PayloadHandler.access$1000's result.
 */
package unnamed;

final class ModelMapperSingleton implements Transformer {
  private static final ModelMapperSingleton INSTANCE = new ModelMapperSingleton();

  private ModelMapperSingleton() {}

  public static Transformer getInstance() {
    return INSTANCE;
  }

  @Override
  public Object apply(Object payloads) {
    Payloads payloadsCast = (Payloads) payloads;
    return PayloadHandler.access$1000(payloadsCast);
  }
}
