/*
 * Table and column names shared by RTDBDatabaseHelper's schema and RTDBDataAccessHelper's queries,
 * so a rename here changes both.
 */
package com.norvofen.common.rtdb;

import android.provider.BaseColumns;

public class RTDBContract {

	public static abstract class DataTable implements BaseColumns {
		public static final String TABLE_NAME = "data";
		/**
		 * A column of its own, separate from the _id row key that BaseColumns supplies and that
		 * list sorts by.
		 */
		public static final String COLUMN_NAME_ID = "id";
		public static final String COLUMN_NAME_DATA_PATH = "data_path";
		public static final String COLUMN_NAME_OWNER_ID = "owner_id";
		public static final String COLUMN_NAME_JSON_DATA = "json_data";
		public static final String COLUMN_NAME_LAST_MODIFIED = "lastModified";
		public static final String COLUMN_NAME_IS_DELETED = "isDeleted";
		public static final String COLUMN_NAME_SYNC_REQUIRED = "sync_required";
		public static final String COLUMN_NAME_OBJECT_ID = "object_id";
	}

	/**
	 * Holds one last-modified value per path, written by updateDataPath and read by
	 * getLastUpdated.
	 */
	public static abstract class DataPathTable implements BaseColumns {
		public static final String TABLE_NAME = "data_path";
		public static final String COLUMN_NAME_DATA_PATH = "data_path";
		public static final String COLUMN_NAME_LAST_MODIFIED = "lastModified";

	}
}
