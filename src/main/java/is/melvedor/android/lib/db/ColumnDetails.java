/*
 * Marks a field as a column; RUNTIME retention is needed because Table reads name and type by
 * reflection when it builds its create statement.
 */
package is.melvedor.android.lib.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ColumnDetails {
    String name();
    String type();
}
