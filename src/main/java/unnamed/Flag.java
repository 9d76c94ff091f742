/*
 * Immutable holder for a single boolean enabled state.
 */
package unnamed;

public class Flag {
  public final boolean enabled;

  public Flag(boolean enabled) {
    this.enabled = enabled;
  }
}
