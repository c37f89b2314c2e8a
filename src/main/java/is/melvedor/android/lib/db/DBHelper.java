/*
 * Creates and upgrades the SQLite schema: the tables listed in DBContract plus a cache table with
 * a unique url.
 */
package is.melvedor.android.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        super(context, DBContract.DB_NAME, null, DBContract.DB_VERSION);
    }

    /**
     * Runs once, when the database file does not yet exist.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createBevyTables(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // On any version rise only the cache table is rebuilt, which discards cached responses;
        // the other tables keep their rows.
        sqLiteDatabase.execSQL("drop table cache");
        sqLiteDatabase.execSQL("create table cache(url text unique,response text,freshness varchar(100))");
    }

    public void createBevyTables(SQLiteDatabase sqLiteDatabase) {
        for (BevyCacheRecord bevyTable: DBContract.BEVY_TABLES) {
            sqLiteDatabase.execSQL(bevyTable.createTableQuery());
        }

        // The unique url column lets DB.insert with CONFLICT_REPLACE overwrite the stored response
        // for a url that is inserted again.
        sqLiteDatabase.execSQL("create table cache(url text unique,response text,freshness varchar(100))");
    }
}
