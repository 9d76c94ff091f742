/*
 * A stateless singleton CursorMapper that casts its argument to Cursor and passes it to
 * EventDatabase.rowFromCursor; any other type throws ClassCastException.
 */
package unnamed;

import android.database.Cursor;

/**
 * 把 Cursor 交给 EventDatabase 转换的单例映射器
 */
final class RowMapper implements EventDatabase.CursorMapper {
  private static final RowMapper INSTANCE = new RowMapper();

  private RowMapper() {}

  public static EventDatabase.CursorMapper getInstance() {
    return INSTANCE;
  }

  @Override
  public Object apply(Object cursor) {
    return EventDatabase.rowFromCursor((Cursor) cursor);
  }
}
