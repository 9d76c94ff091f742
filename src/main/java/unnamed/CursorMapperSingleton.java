package unnamed;

import android.database.Cursor;

/**
 * A singleton {@link CursorLoader.CursorHandler} that maps the given cursor with
 * {@link CursorLoader#mapCursor}.
 */
final class CursorMapperSingleton implements CursorLoader.CursorHandler {

  private static final CursorMapperSingleton INSTANCE = new CursorMapperSingleton();

  /**
   * Returns the singleton instance.
   */
  public static CursorLoader.CursorHandler getInstance() {
    return INSTANCE;
  }

  private CursorMapperSingleton() {
    // To guarantee singleton semantics
  }

  /**
   * The input must be a Cursor or the cast throws ClassCastException. A null input passes the cast
   * and is handed on.
   */
  @Override
  public Object apply(Object input) {
    return CursorLoader.mapCursor((Cursor) input);
  }
}
