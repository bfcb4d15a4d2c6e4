/*
 * Schema for the keyvalue table: an autoincrement _id, text key, value and kind columns, and a
 * BIGINT lastUpdated. Its static onCreate and onUpgrade run the SQL that KeyValueTableHelper calls
 * on database creation and on version change.
 */
package com.norvofen.common.provider;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class KeyValueTable extends DBTable {

    public static final String TABLE_NAME = "keyvalue";

    // Table columns
    public static final String COLUMN_LOCAL_ID = BaseColumns._ID;
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_KIND = "kind";
    public static final String COLUMN_UPDATED = "lastUpdated";


    /**
     * The order must match the type array below position by position, because getTableScript pairs
     * them by index.
     */
    public static final String[] mColumns = new String[]{COLUMN_LOCAL_ID, COLUMN_KEY, COLUMN_VALUE, COLUMN_UPDATED,
	    COLUMN_KIND};

    /**
     * Built once at class load, giving _id autoincrement, key text, value text, lastUpdated BIGINT
     * and kind text.
     */
    private static final String TABLE_CREATE_SCRIPT = DBTable.getTableScript(TABLE_NAME, mColumns, new int[]{COLUMN_TYPE_AUTO,
	    COLUMN_TYPE_TEXT, COLUMN_TYPE_TEXT, COLUMN_TYPE_BIGINT, COLUMN_TYPE_TEXT});


    @Override
    public Uri getContentUri() {
	return KeyValueContentProvider.CONTENT_URI;
    }

    public static void onCreate(SQLiteDatabase database) {
	database.execSQL(TABLE_CREATE_SCRIPT);
    }


    @Override
    public String getUniqueColumnName() {
	return COLUMN_KEY;
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	// version 1 lacks the kind column
	if (newVersion == 2) {
	    if (oldVersion == 1) {
		// The new column is added to existing rows, where it holds NULL. A fresh install at
		// version 2 goes through onCreate, which already includes kind.
		database.execSQL(" ALTER TABLE " + TABLE_NAME + "  ADD " + COLUMN_KIND + " " + getColumntype(COLUMN_TYPE_TEXT));
	    }
	}
    }

    @Override
    public String getTableName() {
	return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
	return mColumns;
    }


}
