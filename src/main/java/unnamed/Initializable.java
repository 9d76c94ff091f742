package unnamed;

/**
 * Something that can report whether it has been initialized.
 */
public interface Initializable {

  /** @return the message associated with this object */
  MessageLite getSettings();

  /** Checks if this object has been initialized and is ready for use */
  boolean isInitialized();
}
