/*
 * Builds a create table statement by reflection from the subclass's TableName annotation and its
 * ColumnDetails fields.
 */
package is.melvedor.android.lib.db;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class Table extends AbstractTable {
    private static ArrayList<Column> columns;

    /**
     * Needs TableName on the runtime class; without it tn is null and the call throws. Only fields
     * declared by the runtime class are read, in the order getDeclaredFields returns them. For
     * example, name job with primary id, and fields id INTEGER and title TEXT, give create table
     * job( id INTEGER , title TEXT , primary key(id) ).
     */
    public String getCreateTableSQL() {
        TableName tn = getClass().getAnnotation(TableName.class);
        String tablename = tn.name();

        String pk = tn.primary();

        Field fields[] = this.getClass().getDeclaredFields();

        // Start from an empty list so columns from earlier calls are not repeated
        columns = new ArrayList<>();

        for (Field f : fields) {
            ColumnDetails cd = f.getAnnotation(ColumnDetails.class);

            if (cd != null) {
                AbstractTable.Column c = new Column();
                c.mappedColumn = cd.name();
                c.mappedDataType = cd.type();
                c.mappedField = f;
                columns.add(c);
            }

        }

        String selectSql = "create table " + tablename + "( ";
        for (int i = 0; i < columns.size(); i++) {
            if (i != 0) {
                selectSql = selectSql + " , ";
            }
            Column c = columns.get(i);
            selectSql = selectSql + c.mappedColumn + " " + c.mappedDataType;
        }

        // An empty primary leaves out the primary key clause.
        if (!pk.equalsIgnoreCase("")) {
            selectSql = selectSql + " , primary key(" + pk + ") ";
        }


        selectSql = selectSql + ")";
        return selectSql;

    }
}
