/*
 * Pairs a table name with a column-to-type map and turns them into an SQLite create statement.
 * DBHelper runs that statement for each record in DBContract.BEVY_TABLES.
 */
package is.melvedor.android.lib.db;

import java.util.Map;

public class BevyCacheRecord {

    final String tableName;
    final Map<String, String> columnAndTypes;

    public BevyCacheRecord(String tableName, Map<String, String> columnAndTypes) {
        this.tableName = tableName;
        this.columnAndTypes = columnAndTypes;
    }

    /**
     * Columns appear in the map's key iteration order. For feed with detail mapped to TEXT the
     * result is CREATE TABLE IF NOT EXISTS feed(detail TEXT);, and IF NOT EXISTS leaves an
     * existing table alone when the statement is run again.
     */
    public String createTableQuery() {
        StringBuilder createQuery = new StringBuilder();

        for (String columnName: columnAndTypes.keySet()) {
            createQuery.append(columnName)
                .append(" ")
                .append(columnAndTypes.get(columnName));
        }

        return "CREATE TABLE IF NOT EXISTS " +
            tableName + "(" +
            createQuery +
            ");";
    }
}
