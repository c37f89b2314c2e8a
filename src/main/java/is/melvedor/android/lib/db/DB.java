/*
 * Wraps the app's SQLite database behind one shared instance whose constructor opens writable and
 * readable handles through DBHelper. insert, update and delete catch exceptions and signal failure
 * only by their return value. select, execSql and truncateAllTables let exceptions reach the
 * caller.
 */
package is.melvedor.android.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import is.melvedor.android.Bevy;

public class DB {

    private final SQLiteDatabase writableDatabase;
    private final SQLiteDatabase readableDatabase;

    private static DB _instance = null;

    public DB(Context context) {
        DBHelper dbHelper = new DBHelper(context);
        writableDatabase = dbHelper.getWritableDatabase();
        readableDatabase = dbHelper.getReadableDatabase();
    }

    /**
     * The first call fixes the instance; a context passed on a later call is ignored.
     */
    public static DB get(Context context) {
        if (_instance == null) {
            _instance = new DB(context);
        }

        return _instance;
    }

    /**
     * Uses Bevy.context, which must already be set if no instance exists yet.
     */
    public static DB get() {
        if (_instance == null) {
            _instance = new DB(Bevy.context);
        }

        return _instance;
    }

    /**
     * CONFLICT_REPLACE makes a row that clashes on a unique column, such as cache.url, replace the
     * old row; -1 means an error or a caught exception.
     */
    public long insert(String tableName, ContentValues contentValues) {
        long rowId = -1;
        try {
            rowId = writableDatabase.insertWithOnConflict(tableName, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ignored) {
        }
        return rowId;
    }

    /**
     * Returns -1 when an exception is caught, otherwise the number of rows changed.
     */
    public long update(String tableName, ContentValues contentValues, String whereColumn, String []args) {
        long rowsAffected = -1;
        try {
            rowsAffected = writableDatabase.updateWithOnConflict(tableName, contentValues, whereColumn, args, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ignored) {
        }
        return rowsAffected;
    }

    /**
     * A caught exception gives 0, the same result as when no row matched.
     */
    public int delete(String tableName, String whereColumn, String[] args) {
        int deleted = 0;
        try {
            deleted = writableDatabase.delete(tableName, whereColumn, args);
        } catch (Exception ignored) {
        }
        return deleted;
    }

    public Cursor select(String query, String []args) {
        return readableDatabase.rawQuery(query, args);
    }

    /**
     * Joins projects with commas and appends the where text verbatim, so args must match its
     * placeholders. For example, cache with url and response and "url = ?" gives select url,
     * response from cache where url = ?.
     */
    public Cursor select(String tableName, String projects[], String keyColumnAndOperator, String []args) {
        String selectQuery = "select ";

        for (int i = 0; i < projects.length; i++) {
            if (i != 0) {
                selectQuery += ", ";
            }

            selectQuery += projects[i];
        }

        selectQuery += " from " + tableName + " where " + keyColumnAndOperator ;

        return readableDatabase.rawQuery(selectQuery, args);
    }

    /**
     * Runs on a new thread and discards any exception, so the caller gets no signal of completion
     * or failure.
     */
    public void execSqlAsync(final String sql) {
        Thread myCache = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    Log.d("MY CACHE", "Executing " + sql);

                    writableDatabase.execSQL(sql);
                } catch (Exception e) {

                }
            }
        });
        myCache.start();
    }

    public void execSql(final String sql) {

        Log.d("MY CACHE", "Executing " + sql);

        writableDatabase.execSQL(sql);
    }

    /**
     * Clears only the cache table; the tables from DBContract.BEVY_TABLES keep their rows.
     */
    public void truncateAllTables() {
        writableDatabase.execSQL("delete from cache");
    }
}
