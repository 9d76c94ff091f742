/*
 * Requires subclasses to supply a string key and a label.
 */
package unnamed;

abstract class LabelProvider {

  public abstract String getKey();

  public abstract String getLabel();
}
