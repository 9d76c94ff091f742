/*
 * Writes an AtomicLong as the plain number it holds through the wrapped number adapter, and reads
 * a number back into a new AtomicLong built from its long value.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

final class AtomicLongAdapter extends TypeAdapter<AtomicLong> {
  final TypeAdapter<Number> delegate;

  AtomicLongAdapter(TypeAdapter<Number> delegate) {
    this.delegate = delegate;
  }

  @Override
  public void write(JsonWriter out, AtomicLong value) throws IOException {
    delegate.write(out, value.get());
  }

  @Override
  public AtomicLong read(JsonReader2 in) {
    Number value = delegate.read(in);
    return new AtomicLong(value.longValue());
  }
}
