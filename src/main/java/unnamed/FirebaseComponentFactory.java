package unnamed;

public class FirebaseComponentFactory {
  /**
   * Creates a component holding the given library name and version.
   *
   * @param name library name
   * @param version library version
   */
  public static com.google.firebase.components.d<?> createComponent(String name, String version) {
    return com.google.firebase.components.d.a(new LibraryVersion(name, version), LabelProvider.class);
  }
}
