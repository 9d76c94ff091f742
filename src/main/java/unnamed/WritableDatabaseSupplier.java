/*
 * Wraps a DataFetcher as a CursorLoader.Producer whose getDatabase returns that fetcher's writable
 * database on each call; instances come only from create.
 */
package unnamed;

final class WritableDatabaseSupplier implements CursorLoader.Producer {

    private final DataFetcher database;

    private WritableDatabaseSupplier(DataFetcher database) {
        this.database = database;
    }

    public static CursorLoader.Producer create(DataFetcher database) {
        return new WritableDatabaseSupplier(database);
    }

    @Override
    public Object getDatabase() {
        return this.database.getWritableDatabase();
    }
}
