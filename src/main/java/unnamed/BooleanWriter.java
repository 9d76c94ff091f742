/*
 * Encodes Boolean values through one shared, stateless singleton that delegates to
 * JsonEncoderBuilder.encodeBoolean.
 */
package unnamed;

import java.io.IOException;

final class BooleanWriter implements Encoder {

  private static final BooleanWriter INSTANCE = new BooleanWriter();

  private BooleanWriter() {}

  /** Returns a singleton instance of this {@link Encoder}. */
  public static Encoder getInstance() {
    return INSTANCE;
  }

  @Override
  public void writeValue(Object value, Object ctx) throws IOException {
    JsonEncoderBuilder.encodeBoolean((Boolean) value, (ObjectEncoderContext) ctx);
  }
}
