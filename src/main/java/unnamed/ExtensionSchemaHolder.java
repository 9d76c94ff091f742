/*
 * Keeps two shared extension-schema walkers: a lite one built at class load, and a full one built
 * by reflection, which stays null when that class can't be instantiated.
 */
package unnamed;

final class ExtensionSchemaHolder {

  private static final TreeWalker<?> fullSchema = loadSchemaForFullRuntime();

  private static final TreeWalker<?> liteSchema = new ProtoSchemaLite();

  static TreeWalker<?> getFullSchema() {
    if (fullSchema == null) {
      throw new IllegalStateException("Protobuf runtime is not correctly loaded.");
    }

    return fullSchema;
  }

  static TreeWalker<?> getLiteSchema() {
    return liteSchema;
  }

  private static TreeWalker<?> loadSchemaForFullRuntime() {
    try {
      Class<?> clazz = Class.forName("com.google.protobuf.ExtensionSchemaFull");
      return (TreeWalker<?>) clazz.getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      // Any failure here leaves the full schema null.
      return null;
    }
  }
}
