/*
 * A JSON array node that keeps child nodes in insertion order, iterates over them, and compares
 * and hashes by that list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * json数组值
 */
public final class CompositeValue extends JsonNode implements Iterable<JsonNode> {
  private final List<JsonNode> elements = new ArrayList<>();

  public CompositeValue() {
  }

  public void add(JsonNode element) {
    // Null additions are stored as the shared NullValue node, so the list never holds null.
    if (element == null) {
      element = NullValue.INSTANCE;
    }

    this.elements.add(element);
  }

  @Override
  public String getAsString() {
    // 只有一个元素时才能取字符串，否则抛出异常
    if (this.elements.size() != 1) {
      throw new IllegalStateException();
    }
    return this.elements.get(0).getAsString();
  }

  @Override
  public boolean equals(Object obj) {
    // Equal to another array holding equal elements in the same order.
    return obj == this || obj instanceof CompositeValue && ((CompositeValue)obj).elements.equals(this.elements);
  }

  @Override
  public int hashCode() {
    return this.elements.hashCode();
  }

  @Override
  public Iterator<JsonNode> iterator() {
    return this.elements.iterator();
  }
}
