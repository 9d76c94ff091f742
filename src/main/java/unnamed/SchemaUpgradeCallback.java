/*
 * Singleton callback whose onSchemaUpdate passes the database to DataFetcher.upgradeSchema; the
 * private constructor keeps INSTANCE the only instance.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class SchemaUpgradeCallback implements DataFetcher.Callback {
    public static DataFetcher.Callback getInstance() {
        return INSTANCE;
    }

    private static final SchemaUpgradeCallback INSTANCE = new SchemaUpgradeCallback();

    private SchemaUpgradeCallback(){
    }

    @Override
    public void onSchemaUpdate(SQLiteDatabase database) {
        DataFetcher.upgradeSchema(database);
    }
}
