/*
 * Adapts CursorLoader.loadFromCursor to the CursorHandler callback by capturing the loader, target
 * list and mapper at creation. apply then passes each cursor it receives to that loader.
 */
package unnamed;

import android.database.Cursor;

import java.util.List;

final class CursorConsumer implements CursorLoader.CursorHandler {

  private final CursorLoader loader;
  private final List items;
  private final CursorMapper mapper;

  private CursorConsumer(CursorLoader loader, List items, CursorMapper mapper) {
    this.loader = loader;
    this.items = items;
    this.mapper = mapper;
  }

  public static CursorLoader.CursorHandler create(CursorLoader loader, List items, CursorMapper mapper) {
    return new CursorConsumer(loader, items, mapper);
  }

  @Override
  public Object apply(Object c) {
    // A non-Cursor argument throws ClassCastException; the result is always null.
    Cursor cursor = (Cursor) c;
    loader.loadFromCursor(items, mapper, cursor);
    return null;
  }
}
