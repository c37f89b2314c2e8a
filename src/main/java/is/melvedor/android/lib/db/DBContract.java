/*
 * Defines the database file name, the schema version and the six single-column tables that
 * DBHelper creates.
 */
package is.melvedor.android.lib.db;

import java.util.HashMap;
import java.util.Map;

class DBContract {

    public static final String DB_NAME = "bevy.db";
    /**
     * Raising this number makes SQLiteOpenHelper call DBHelper.onUpgrade on devices that hold an
     * older version.
     */
    public static final int DB_VERSION = 10;

    public static final Map<String, String> DEFAULT_COLUMN_AND_TYPES = new HashMap<String, String>() {
        {
            put("detail", "TEXT");
        }
    };

    /**
     * All six records share the one DEFAULT_COLUMN_AND_TYPES map, so each table gets a single
     * detail TEXT column.
     */
    public static final BevyCacheRecord[] BEVY_TABLES = new BevyCacheRecord[] {
        new BevyCacheRecord("user", DEFAULT_COLUMN_AND_TYPES),
        new BevyCacheRecord("feed", DEFAULT_COLUMN_AND_TYPES),
        new BevyCacheRecord("notification", DEFAULT_COLUMN_AND_TYPES),
        new BevyCacheRecord("work_history", DEFAULT_COLUMN_AND_TYPES),
        new BevyCacheRecord("job", DEFAULT_COLUMN_AND_TYPES),
        new BevyCacheRecord("user_group", DEFAULT_COLUMN_AND_TYPES)
    };
}
