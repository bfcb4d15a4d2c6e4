/*
 * Abstract description of one SQLite table. Subclasses supply the table name, columns, content URI
 * and unique column name. Static helpers map column type codes to SQL type text and build a CREATE
 * TABLE statement from parallel arrays of column names and type codes.
 */
package com.norvofen.common.provider;

import android.net.Uri;

public abstract class DBTable {
    public static final int COLUMN_TYPE_AUTO = 0;
    public static final int COLUMN_TYPE_REAL = 1;
    public static final int COLUMN_TYPE_TEXT = 2;
    public static final int COLUMN_TYPE_INT = 3;
    public static final int COLUMN_TYPE_BIGINT = 4;

    public abstract String getTableName();

    public abstract String[] getColumns();

    public abstract Uri getContentUri();

    public abstract String getUniqueColumnName();

    /**
     * Any unknown code falls through to "text", the same as COLUMN_TYPE_TEXT.
     */
    public static String getColumntype(int columType) {
        switch (columType) {
            case COLUMN_TYPE_AUTO: return "integer primary key autoincrement";
            case COLUMN_TYPE_REAL: return "real";
            case COLUMN_TYPE_INT : return "INT";
            case COLUMN_TYPE_BIGINT : return "BIGINT";
            case COLUMN_TYPE_TEXT:
            default: return "text";
        }
    }

    /**
     * Names and types are paired by index, so columntype must be at least as long as column, or an
     * ArrayIndexOutOfBoundsException is thrown. Example: table t, names {a, b} and types {0, 2}
     * give "CREATE TABLE t ( a integer primary key autoincrement  ,b text  );".
     */
    public static String getTableScript(String tableName, String[] column, int[] columntype) {
        StringBuilder builder = new StringBuilder("CREATE TABLE ");
        builder.append(tableName);

        builder.append(" ( ");
        for (int i = 0; i < column.length; i++) {
            if (i > 0) {
                builder.append(" ,");
            }
            builder.append(column[i]);
            builder.append(" ");
            builder.append(getColumntype(columntype[i]));
            builder.append(" ");
        }
        builder.append(" );");
        return builder.toString();
    }

    /**
     * The match ignores case, so "KEY" matches a column named key.
     */
    public boolean hasColumn(String column) {
        String[] columns = getColumns();
        for (String col : columns) {
            if (col.equalsIgnoreCase(column))
                return true;
        }
        return false;
    }
}
