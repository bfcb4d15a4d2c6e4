/*
 * Creates and versions the local SQLite file holding the data and data_path tables. The schema is
 * built from RTDBContract names when the file is first created. Any version change, up or down,
 * drops both tables and rebuilds them empty, so every stored row is lost, including rows still
 * waiting to sync.
 */
package com.norvofen.common.rtdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RTDBDatabaseHelper extends SQLiteOpenHelper {
	// If you change the database schema, you must increment the database
	// version.
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "r2db.db";

	private static final String TEXT_TYPE = " TEXT";
	private static final String INTEGER_TYPE = " INTEGER";
	private static final String COMMA_SEP = ",";
	/**
	 * The _id key comes from BaseColumns. object_id has INTEGER affinity, under which SQLite keeps
	 * non-numeric text, such as the ids RTDBOfflineExecutor builds, as text.
	 */
	private static final String SQL_CREATE_ENTRIES =
			"CREATE TABLE " + RTDBContract.DataTable.TABLE_NAME + " (" +
					RTDBContract.DataTable._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
					RTDBContract.DataTable.COLUMN_NAME_ID + INTEGER_TYPE + COMMA_SEP +
					RTDBContract.DataTable.COLUMN_NAME_DATA_PATH + TEXT_TYPE + COMMA_SEP +
					RTDBContract.DataTable.COLUMN_NAME_OWNER_ID + TEXT_TYPE + COMMA_SEP +
					RTDBContract.DataTable.COLUMN_NAME_JSON_DATA + TEXT_TYPE + COMMA_SEP +
					RTDBContract.DataTable.COLUMN_NAME_LAST_MODIFIED + INTEGER_TYPE + COMMA_SEP +
					RTDBContract.DataTable.COLUMN_NAME_IS_DELETED + INTEGER_TYPE + COMMA_SEP +
					RTDBContract.DataTable.COLUMN_NAME_SYNC_REQUIRED + INTEGER_TYPE + COMMA_SEP +
					RTDBContract.DataTable.COLUMN_NAME_OBJECT_ID + INTEGER_TYPE +
					" )";

	private static final String SQL_CREATE_ENTRIES_DATAPATH =
			"CREATE TABLE " + RTDBContract.DataPathTable.TABLE_NAME + " (" +
					RTDBContract.DataPathTable._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
					RTDBContract.DataPathTable.COLUMN_NAME_DATA_PATH + TEXT_TYPE + COMMA_SEP +
					RTDBContract.DataPathTable.COLUMN_NAME_LAST_MODIFIED + INTEGER_TYPE
					+ " )";

	private static final String SQL_DELETE_ENTRIES =
			"DROP TABLE IF EXISTS " + RTDBContract.DataTable.TABLE_NAME;
	private static final String SQL_DELETE_ENTRIES_DATAPATH =
			"DROP TABLE IF EXISTS " + RTDBContract.DataPathTable.TABLE_NAME;

	/**
	 * Opening is lazy: the file is created or upgraded on the first getWritableDatabase call,
	 * which every access method makes.
	 */
	public RTDBDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//Data Path
		db.execSQL(SQL_CREATE_ENTRIES_DATAPATH);
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Without this override SQLiteOpenHelper would throw on a lower version; here the tables
		// are rebuilt instead.
		onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DELETE_ENTRIES);
		db.execSQL(SQL_DELETE_ENTRIES_DATAPATH);
		onCreate(db);
	}
}
