/*
 * Adapts CursorLoader.access$2300 to the CursorHandler interface: create captures a long, and
 * apply passes it on together with its argument cast to SQLiteDatabase.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class ApplyDbFunction implements CursorLoader.CursorHandler {
    private final long cancellationSignalPtr;

    private ApplyDbFunction(long cancellationSignalPtr) {
        this.cancellationSignalPtr = cancellationSignalPtr;
    }

    public static CursorLoader.CursorHandler create(long cancellationSignalPtr) {
        return new ApplyDbFunction(cancellationSignalPtr);
    }

    @Override
    public Object apply(Object db) {
        return CursorLoader.access$2300(cancellationSignalPtr, (SQLiteDatabase) db);
    }
}
