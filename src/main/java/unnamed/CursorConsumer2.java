/*
 * Cursor handler bound to one map: each apply casts its argument to a Cursor, copies it into that
 * map through CursorLoader.readIntoMap, and returns null.
 */
package unnamed;

import android.database.Cursor;

import java.util.Map;

final class CursorConsumer2 implements CursorLoader.CursorHandler {

    private final Map map;

    private CursorConsumer2(Map map) {
        this.map = map;
    }

    public static CursorLoader.CursorHandler of(Map map) {
        return new CursorConsumer2(map);
    }

    @Override
    public Object apply(Object o) {
        CursorLoader.readIntoMap(this.map, (Cursor) o);
        return null;
    }
}
