package unnamed;

import java.util.List;

public abstract class ItemListHolder2 {

  /**
   * Creates a holder for the given list of {@link Item2} objects.
   */
  public static ItemListHolder2 of(List<Item2> value) {
    // Always returns a BatchedLogRequest that wraps the given list.
    return new BatchedLogRequest(value);
  }

  /**
   * Returns the list of {@link Item2} objects held by this object.
   */
  public abstract List<Item2> getItems();
}
