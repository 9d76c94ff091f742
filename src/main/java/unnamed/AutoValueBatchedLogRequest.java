/*
 * Holds a non-null list of log request items and gives it value semantics: equality, hashing and
 * the string form all come from that list alone.
 */
package unnamed;

import java.util.List;

final class AutoValueBatchedLogRequest extends BatchedLogRequest {
  private final List<Item2> logRequests;

  AutoValueBatchedLogRequest(List<Item2> logRequests) {
    if (logRequests == null) {
      throw new NullPointerException("Null logRequests");
    }
    this.logRequests = logRequests;
  }

  @Override
  public List<Item2> getItems() {
    return logRequests;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any BatchedLogRequest through getItems, so two different implementations
    // holding equal lists are equal.
    if (o instanceof BatchedLogRequest) {
      BatchedLogRequest that = (BatchedLogRequest) o;
      return logRequests.equals(that.getItems());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // A fixed XOR mask keeps hashing consistent with equals, because equal lists give equal
    // hashes.
    return logRequests.hashCode() ^ 0xf4243;
  }

  @Override
  public String toString() {
    return StringBuilderUtil.newBuilder("BatchedLogRequest{logRequests=")
        .append(logRequests)
        .append("}")
        .toString();
  }
}
