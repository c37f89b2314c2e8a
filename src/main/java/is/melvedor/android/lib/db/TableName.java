/*
 * Gives a Table subclass its table name and primary key columns; an empty primary means no key.
 */
package is.melvedor.android.lib.db;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface TableName {
    String name();
    java.lang.String primary();
}
