package unnamed;

public class JavaVersion {
  /**
   * Computed once, when the class is initialized.
   */
  private static final int majorVersion = determineMajorVersion();

  private static int determineMajorVersion() {
    String version = System.getProperty("java.version");
    // Splits on dots and underscores: "1.8.0_292" gives 8, "11.0.2" gives 11, and "17" gives 17.
    String[] parts = version.split("[._]");
    // A non-numeric first part throws during class initialization.
    int firstVer = Integer.parseInt(parts[0]);
    if (firstVer == 1 && parts.length > 1) {
      // Pre-Java 9 versioning scheme where versions were 1.6 - 1.8
      // and for 9+ they changed to 9, 10, 11
      return Integer.parseInt(parts[1]);
    }
    return firstVer;
  }

  /**
   * Returns the major version of this running JVM, e.g. 8 for Java 1.8
   * and 9 for Java 9.
   */
  public static int getMajorVersion() {
    return majorVersion;
  }

  /**
   * Returns true if this is at least Java 9 or later
   * e.g. don't use this method for Java 1.8 vs Java 1.9 - always use
   * instead the most targeted check that is sufficient.
   */
  public static boolean isJava9OrLater() {
    return majorVersion >= 9;
  }
}
