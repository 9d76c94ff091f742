/*
 * Singleton callback that forwards each schema event to DataFetcher.updateSchema, keeping no state
 * of its own.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * Database callback that delegates to {@link DataFetcher}.
 */
final class DatabaseSchemaHook implements DataFetcher.Callback {
  private static final DatabaseSchemaHook INSTANCE = new DatabaseSchemaHook();

  /**
   * The private constructor leaves INSTANCE as the only object.
   */
  private DatabaseSchemaHook() {}

  public static Callback getInstance() {
    return INSTANCE;
  }

  @Override
  public void onSchema(SQLiteDatabase db) {
    DataFetcher.updateSchema(db);
  }
}
