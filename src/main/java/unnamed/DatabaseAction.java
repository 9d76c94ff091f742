/*
 * Wraps a timestamp and a target in a mapper object, so that a database step can be handed around
 * and run later. When called, apply casts its argument to an SQLiteDatabase, passes all three
 * values to a static helper in CursorQueries and returns null.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class DatabaseAction implements CursorQueries.CursorMapper {

    private final long timestamp;
    private final TransportTarget priority;

    private DatabaseAction(long timestamp, TransportTarget priority) {
        this.timestamp = timestamp;
        this.priority = priority;
    }

    /**
     * The factory returns the interface type, so callers depend only on the mapper contract.
     */
    public static CursorQueries.CursorMapper create(long timestamp, TransportTarget priority) {
        return new DatabaseAction(timestamp, priority);
    }

    @Override
    public Object apply(Object db) {
        CursorQueries.access$2200(timestamp, priority, (SQLiteDatabase) db);
        return null;
    }
}
