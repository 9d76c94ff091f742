/*
 * Lazily decoded message value stored in maps. getValue2 makes the base class initialize the
 * value, then returns the inherited instance, and equals, hashCode and toString all delegate to
 * that decoded message. The nested iterator wraps a map iterator so that entries holding a
 * LazyField appear with the decoded message as their value, while other entries pass through
 * unchanged.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public class LazyField extends LazyFieldBase {

  private MessageLite value;

  /**
   * Initialization goes through the base class on every read; the returned message is the
   * inherited instance, not this class's value field.
   */
  public MessageLite getValue2() {
    ensureInitialized(value);
    return instance;
  }

  @Override
  public boolean equals(Object obj) {
    return getValue2().equals(obj);
  }

  @Override
  public int hashCode() {
    return getValue2().hashCode();
  }

  @Override
  public String toString() {
    return getValue2().toString();
  }

  static class LazyFieldEntry<K> implements Map.Entry<K, Object> {
    private Map.Entry<K, LazyField> entry;

    LazyFieldEntry(Map.Entry<K, LazyField> entry) {
      this.entry = entry;
    }

    @Override
    public K getKey() {
      return this.entry.getKey();
    }

    @Override
    public Object getValue() {
      LazyField field = this.entry.getValue();
      // A null LazyField in the underlying entry reads as a null value instead of failing.
      if (field == null) return null;
      return field.getValue2();
    }

    @Override
    public Object setValue(Object value) {
      if (value instanceof MessageLite) {
        // The new message goes to the wrapped LazyField's setValue, so only MessageLite values are
        // accepted and anything else raises IllegalArgumentException.
        return this.entry.getValue().setValue((MessageLite) value);
      } else {
        throw new IllegalArgumentException("LazyField now only used for MessageSet, "
                + "and the value of MessageSet must be an instance of MessageLite");
      }
    }
  }

  static class LazyFieldIterator<K> implements Iterator {
    private Iterator<Map.Entry<K, Object>> iterator;

    public LazyFieldIterator(Iterator<Map.Entry<K, Object>> iterator) {
      this.iterator = iterator;
    }

    @Override
    public boolean hasNext() {
      return iterator.hasNext();
    }

    @Override
    public Object next() {
      Map.Entry<K, Object> entry = iterator.next();
      // Only entries whose value is a LazyField get wrapped; the raw cast lets the entry be
      // treated as holding LazyField values.
      return (entry.getValue() instanceof LazyField)
              ? new LazyFieldEntry<K>((Map.Entry) entry)
              : entry;
    }

    @Override
    public void remove() {
      // Removal goes straight to the wrapped iterator, so it removes from the underlying map.
      iterator.remove();
    }
  }
}
