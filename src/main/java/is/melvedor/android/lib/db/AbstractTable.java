/*
 * Holds the Column record that Table fills from each field annotated with ColumnDetails.
 */
package is.melvedor.android.lib.db;

import java.lang.reflect.Field;

class AbstractTable {

    public class Column {
        String mappedColumn;
        String mappedDataType;
        Field mappedField;
    }
}
