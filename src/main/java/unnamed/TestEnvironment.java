package unnamed;

/**
 * Probes the runtime for known classes to tell which environment the code runs in.
 */
final class TestEnvironment {

  /**
   * Both fields are set once during class initialization, and a failed lookup for either class
   * leaves it unset.
   */
  private static final Class<?> memoryClass;
  private static final boolean robolectricPresent;
  static {
    // Any Throwable, not only ClassNotFoundException, ends in null, so a failing class load never
    // stops this class from initializing.
    Class<?> maybeMemoryClass;
    try {
      maybeMemoryClass = Class.forName("libcore.io.Memory");
    } catch (Throwable t) {
      maybeMemoryClass = null;
    }
    memoryClass = maybeMemoryClass;

    Class<?> maybeRobolectricClass;
    try {
      maybeRobolectricClass = Class.forName("org.robolectric.Robolectric");
    } catch (Throwable t) {
      maybeRobolectricClass = null;
    }
    robolectricPresent = maybeRobolectricClass != null;
  }

  /**
   * Gets the libcore Memory class, or {@code null} if it's not available.
   */
  static Class<?> getMemoryClass() {
    return memoryClass;
  }

  /**
   * Returns whether libcore's Memory class is present and Robolectric is not.
   */
  static boolean isLibcoreOnly() {
    // Robolectric on the classpath makes this false even when Memory is present.
    return memoryClass != null && !robolectricPresent;
  }
}
