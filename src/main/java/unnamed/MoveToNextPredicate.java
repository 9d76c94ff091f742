/*
 * Stateless singleton mapper: it advances the Cursor it is given by one row and returns whether
 * the move succeeded, as a boxed Boolean.
 */
package unnamed;

import android.database.Cursor;

final class MoveToNextPredicate implements CursorQueries.CursorMapper {

    private MoveToNextPredicate() {
    }

    private static final MoveToNextPredicate INSTANCE = new MoveToNextPredicate();

    public static CursorQueries.CursorMapper getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object input) {
        return ((Cursor) input).moveToNext();
    }
}
