/*
 * Reads and writes the data and data_path tables and maps rows to Data objects. Methods taking a
 * Context open their own database through a fresh RTDBDatabaseHelper and close it before
 * returning. Overloads taking an SQLiteDatabase use the caller's handle and leave closing and
 * transactions to the caller, which is how the snapshot methods put many writes in one
 * transaction. Each snapshot write also records the snapshot's last-modified value for its path in
 * data_path, which getLastUpdated reads back. Updates match rows by object_id alone; deletes and
 * load match by path plus object_id.
 */
package com.norvofen.common.rtdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvofen.common.util.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RTDBDataAccessHelper {

	/**
	 * Runs the query with the given WHERE clause and args, newest local row first by _id, and
	 * returns a new list that is empty when nothing matches.
	 */
	private List<Data> list(Context context, String selection, String[] selectionArgs) {
		List<Data> data = new ArrayList<Data>();
		RTDBDatabaseHelper mDbHelper = new RTDBDatabaseHelper(context);

		// Gets the data repository in write mode
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		// How you want the results sorted in the resulting Cursor
		String sortOrder = RTDBContract.DataTable._ID + " DESC";

		Cursor cursor = db.query(
				RTDBContract.DataTable.TABLE_NAME,  // The table to query
				new String[]{RTDBContract.DataTable.COLUMN_NAME_ID,
						RTDBContract.DataTable.COLUMN_NAME_DATA_PATH,
						RTDBContract.DataTable.COLUMN_NAME_OWNER_ID,
						RTDBContract.DataTable.COLUMN_NAME_IS_DELETED,
						RTDBContract.DataTable.COLUMN_NAME_JSON_DATA,
						RTDBContract.DataTable.COLUMN_NAME_LAST_MODIFIED,
						RTDBContract.DataTable.COLUMN_NAME_OBJECT_ID,
						RTDBContract.DataTable.COLUMN_NAME_SYNC_REQUIRED},                  // The columns to return
				selection,                                // The columns for the WHERE clause
				selectionArgs,                            // The values for the WHERE clause
				null,                                     // don't group the rows
				null,                                     // don't filter by row groups
				sortOrder                                 // The sort order
		);

		if (cursor != null) {
			// Column indexes are looked up once, before the loop, rather than for every row.
			int idx_id = cursor.getColumnIndex(RTDBContract.DataTable.COLUMN_NAME_ID);
			int idx_path = cursor.getColumnIndex(RTDBContract.DataTable.COLUMN_NAME_DATA_PATH);
			int idx_owner = cursor.getColumnIndex(RTDBContract.DataTable.COLUMN_NAME_OWNER_ID);
			int idx_json = cursor.getColumnIndex(RTDBContract.DataTable.COLUMN_NAME_JSON_DATA);
			int idx_deleted = cursor.getColumnIndex(RTDBContract.DataTable.COLUMN_NAME_IS_DELETED);
			int idx_lastmodified = cursor.getColumnIndex(RTDBContract.DataTable.COLUMN_NAME_LAST_MODIFIED);
			int idx_object_id = cursor.getColumnIndex(RTDBContract.DataTable.COLUMN_NAME_OBJECT_ID);
			int idx_sync_required = cursor.getColumnIndex(RTDBContract.DataTable.COLUMN_NAME_SYNC_REQUIRED);

			// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
			// skipped.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Data temp = new Data();
				temp.setId(cursor.getLong(idx_id));
				temp.setJson_data(cursor.getString(idx_json));
				temp.setOwner_id(cursor.getString(idx_owner));
				temp.setData_path(cursor.getString(idx_path));
				// Flags are stored as 1 or 0, and any value other than 1 reads as false.
				temp.setIsDeleted(cursor.getInt(idx_deleted) == 1);
				temp.setObjectId(cursor.getString(idx_object_id));
				// lastModified keeps SQL NULL as null, whereas id goes through getLong without
				// such a check.
				temp.setLastModified(cursor.isNull(idx_lastmodified) ? null : cursor.getLong(idx_lastmodified));
				temp.setIsSyncRequired(cursor.getInt(idx_sync_required) == 1);
				data.add(temp);
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		return data;
	}

	/**
	 * Removes rows matching both path and object id. Matching none is not an error, and the handle
	 * and any transaction belong to the caller.
	 */
	public void delete(SQLiteDatabase db, String dataPath, String objectId) {
		int deletedRow = db.delete(
				RTDBContract.DataTable.TABLE_NAME,
				RTDBContract.DataTable.COLUMN_NAME_DATA_PATH + " = ? and " + RTDBContract.DataTable.COLUMN_NAME_OBJECT_ID
						+ " = ? ",
				new String[]{dataPath, objectId});

	}

	/**
	 * Returns the stored last-modified value for the path, or 0 when the path has no row yet; if
	 * several rows matched, only the first is read.
	 */
	public long getLastUpdated(Context context, String data_path) {
		RTDBDatabaseHelper mDbHelper = new RTDBDatabaseHelper(context);
		// Gets the data repository in write mode
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		String selection = RTDBContract.DataPathTable.COLUMN_NAME_DATA_PATH + " = ? ";
		String[] selectionArgs = {data_path};

		Cursor cursor = db.query(
				RTDBContract.DataPathTable.TABLE_NAME,  // The table to query
				new String[]{RTDBContract.DataPathTable.COLUMN_NAME_LAST_MODIFIED,
						RTDBContract.DataPathTable.COLUMN_NAME_DATA_PATH},                  // The columns to return
				selection,                                // The columns for the WHERE clause
				selectionArgs,                            // The values for the WHERE clause
				null,                                     // don't group the rows
				null,                                     // don't filter by row groups
				null                                 // The sort order
		);
		int idx_last_modified = cursor.getColumnIndex(RTDBContract.DataPathTable.COLUMN_NAME_LAST_MODIFIED);
		long lastModified = 0;
		if (cursor.moveToFirst()) {
			lastModified = cursor.getLong(idx_last_modified);
		}
		LogUtils.LOGD("DBAccessHelper", "Found Last Modified For " + data_path + " is - " + lastModified);
		cursor.close();
		db.close();
		return lastModified;
	}

	/**
	 * Returns the new row id, or -1 if the insert failed, as SQLiteDatabase.insert reports it.
	 */
	public long insertData(Context context, Data data) {
		// Gets the data repository in write mode
		RTDBDatabaseHelper mDbHelper = new RTDBDatabaseHelper(context);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		long newRowId;
		newRowId = insertData(db, data);
		db.close();
		LogUtils.LOGD("Access", "Row Saved. ID=" + newRowId);
		return newRowId;
	}

	public long insertData(SQLiteDatabase db, Data data) {

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();

		// All eight columns are always put, with null fields passed through as nulls, so the whole
		// row is written even when some fields are unset.
		values.put(RTDBContract.DataTable.COLUMN_NAME_ID, data.getId());
		values.put(RTDBContract.DataTable.COLUMN_NAME_DATA_PATH, data.getData_path());
		values.put(RTDBContract.DataTable.COLUMN_NAME_JSON_DATA, data.getJson_data());
		values.put(RTDBContract.DataTable.COLUMN_NAME_OWNER_ID, data.getOwner_id());
		values.put(RTDBContract.DataTable.COLUMN_NAME_LAST_MODIFIED, data.getLastModified());
		values.put(RTDBContract.DataTable.COLUMN_NAME_IS_DELETED, data.isDeleted());
		values.put(RTDBContract.DataTable.COLUMN_NAME_SYNC_REQUIRED, data.isSyncRequired());
		values.put(RTDBContract.DataTable.COLUMN_NAME_OBJECT_ID, data.getObjectId());

		long newRowId;
		newRowId = db.insert(
				RTDBContract.DataTable.TABLE_NAME,
				"NULL",    //required when the values is empty
				values);
		LogUtils.LOGD("Access", "Row Saved. ID=" + newRowId);
		return newRowId;
	}

	/**
	 * Replaces every row stored under path with the snapshot's values in one transaction, then
	 * records the snapshot's last-modified time for its path.
	 */
	public void insertDataSnapshot(Context context, String path, Snapshot snapshot) {
		RTDBDatabaseHelper mDbHelper = new RTDBDatabaseHelper(context);
		// Gets the data repository in write mode
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// This removes all of the path's rows, including those still marked sync_required,
			// before the snapshot's rows go in.
			db.delete(
					RTDBContract.DataTable.TABLE_NAME,
					RTDBContract.DataTable.COLUMN_NAME_DATA_PATH + " = ? ",
					new String[]{path});

			for (Data data : snapshot.getValues()) {
				// Create a new map of values, where column names are the keys
				ContentValues values = new ContentValues();

				values.put(RTDBContract.DataTable.COLUMN_NAME_ID, data.getId());
				values.put(RTDBContract.DataTable.COLUMN_NAME_DATA_PATH, data.getData_path());
				values.put(RTDBContract.DataTable.COLUMN_NAME_JSON_DATA, data.getJson_data());
				values.put(RTDBContract.DataTable.COLUMN_NAME_OWNER_ID, data.getOwner_id());
				values.put(RTDBContract.DataTable.COLUMN_NAME_LAST_MODIFIED, data.getLastModified());
				values.put(RTDBContract.DataTable.COLUMN_NAME_IS_DELETED, data.isDeleted());
				values.put(RTDBContract.DataTable.COLUMN_NAME_SYNC_REQUIRED, data.isSyncRequired());
				values.put(RTDBContract.DataTable.COLUMN_NAME_OBJECT_ID, data.getObjectId());
				db.insert(
						RTDBContract.DataTable.TABLE_NAME,
						"NULL",    //required when the values is empty
						values);
			}
			db.setTransactionSuccessful();
			updateDataPath(db, snapshot.getPath(), snapshot.getLastModified());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

    /**
     * Applies an incremental snapshot in one transaction: it upserts each modified row and deletes
     * each listed object id under the path. It returns how many entries it processed. Each delete
     * counts whether or not it matched a row, so 2 modified rows and 3 deleted ids give 5.
     */
    public int insertModifiedSnapshot(Context context, String path, Snapshot snapshot) {
        int modifiedRowCount = 0;
        RTDBDatabaseHelper mDbHelper = new RTDBDatabaseHelper(context);
        // Gets the data repository in write mode
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Returns before beginning a transaction, closing the handle opened above.
        if (snapshot.getModified() == null && snapshot.getDeletedIds() == null) {
            db.close();
            return modifiedRowCount;
        }
        db.beginTransaction();
        try {
            if (snapshot.getModified() != null) {
                for (Data data : snapshot.getModified()) {
                    insertOrUpdateData(db, data);
                    modifiedRowCount++;
                }
			}
            if (snapshot.getDeletedIds() != null) {
                for (String objectId : snapshot.getDeletedIds()) {
                    delete(db, snapshot.getPath(), objectId);
                    modifiedRowCount++;
                }
            }
            LogUtils.LOGD("Access", "Rows Modified= " + modifiedRowCount);
            // Non-null but empty lists give a count of 0, which leaves the path's last-modified
            // time unchanged.
            if (modifiedRowCount > 0)
                updateDataPath(db, snapshot.getPath(), snapshot.getLastModified());
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return modifiedRowCount;
    }

	/**
	 * Updates by object id first and inserts only when no row changed. The result is therefore the
	 * updated-row count (usually 1), the new row id (e.g. 42), or -1 if the insert failed.
	 */
	public long insertOrUpdateData(Context context, Data data) {
		long status = updateData(context, data);
		if (status < 1) {
			status = insertData(context, data);
		}
		return status;
	}

	/**
	 * Same update-then-insert on the caller's handle, so it runs inside the caller's transaction.
	 */
	public long insertOrUpdateData(SQLiteDatabase db, Data data) {
		long status = updateData(db, data);
		if (status < 1) {
			status = insertData(db, data);
		}
		return status;
	}

	public List<Data> list(Context context, String dataPath) {

		// A path starting with "/me/" is rewritten to a fixed user path, and String.replace swaps
		// every "/me/" in it, not only the prefix.
		if (dataPath.startsWith("/me/")){
			//TODO: Hardcoded. Take it from contants
			dataPath = dataPath.replace("/me/", "/users/owner@mail.example/");
		}
		LogUtils.LOGD("dbacess", "data_path=" + dataPath);
		String selection = RTDBContract.DataTable.COLUMN_NAME_DATA_PATH + " = ?";
		String[] selectionArgs = {dataPath};
		return list(context, selection, selectionArgs);
	}

	public List<Data> listModified(Context context) {
		String selection = RTDBContract.DataTable.COLUMN_NAME_SYNC_REQUIRED + " = ? ";
		// Selects rows still waiting to be posted, which are stored with sync_required 1.
		String[] selectionArgs = {"1"};
		return list(context, selection, selectionArgs);
	}

	/**
	 * Returns every row matching both path and object id, after the same "/me/" rewrite as list.
	 */
	public List<Data> load(Context context, String dataPath, String objectId) {
		if (dataPath.startsWith("/me/")){
			//TODO: Hardcoded. Take it from contants
			dataPath = dataPath.replace("/me/", "/users/owner@mail.example/");
		}
		LogUtils.LOGD("dbacess", "data_path=" + dataPath);
		String selection = RTDBContract.DataTable.COLUMN_NAME_DATA_PATH + " = ? and "
				+ RTDBContract.DataTable.COLUMN_NAME_OBJECT_ID + " = ? ";
		String[] selectionArgs = {dataPath, objectId};
		return list(context, selection, selectionArgs);
	}

	/**
	 * Opens its own database, updates by object id and closes it; returns the number of rows
	 * changed, 0 when none matched.
	 */
	public long updateData(Context context, Data data) {
		// Gets the data repository in write mode
		RTDBDatabaseHelper mDbHelper = new RTDBDatabaseHelper(context);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		long status = updateData(db, data);
		db.close();
		return status;
	}

	public long updateData(SQLiteDatabase db, Data data) {

		int count;
		// Which row to update, based on the object ID
		String selection = RTDBContract.DataTable.COLUMN_NAME_OBJECT_ID + " = ?";
		// A null object id becomes the string "null", so it matches only a row whose id is that
		// text.
		String[] selectionArgs = {String.valueOf(data.getObjectId())};

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();

		// Every column is overwritten, path included, so an update can move a row to another path.
		values.put(RTDBContract.DataTable.COLUMN_NAME_ID, data.getId());
		values.put(RTDBContract.DataTable.COLUMN_NAME_DATA_PATH, data.getData_path());
		values.put(RTDBContract.DataTable.COLUMN_NAME_JSON_DATA, data.getJson_data());
		values.put(RTDBContract.DataTable.COLUMN_NAME_OWNER_ID, data.getOwner_id());
		values.put(RTDBContract.DataTable.COLUMN_NAME_LAST_MODIFIED, data.getLastModified());
		values.put(RTDBContract.DataTable.COLUMN_NAME_IS_DELETED, data.isDeleted());
		values.put(RTDBContract.DataTable.COLUMN_NAME_SYNC_REQUIRED, data.isSyncRequired());
		values.put(RTDBContract.DataTable.COLUMN_NAME_OBJECT_ID, data.getObjectId());


		count = db.update(
				RTDBContract.DataTable.TABLE_NAME,
				values,
				selection,
				selectionArgs);
		LogUtils.LOGD("DBAccessHelper", "Update For " + data.getObjectId() + " - " + count);
		return count;
	}

	/**
	 * Keeps a single data_path row per path. It updates the stored last-modified value and, if no
	 * row was updated, inserts one. Returns the updated count, or 1 after an insert.
	 */
	public long updateDataPath(SQLiteDatabase db, String data_path, Long lastModified) {
		String selection = RTDBContract.DataPathTable.COLUMN_NAME_DATA_PATH + " = ?";
		String[] selectionArgs = {String.valueOf(data_path)};
		ContentValues values = new ContentValues();
		values.put(RTDBContract.DataPathTable.COLUMN_NAME_LAST_MODIFIED, lastModified);
		int count = db.update(
				RTDBContract.DataPathTable.TABLE_NAME,
				values,
				selection,
				selectionArgs);
		if (count > 0) {
			LogUtils.LOGD("DBAccessHelper", "Updated: Last Modified For " + data_path + " is - " + lastModified);
		} else {
			values.put(RTDBContract.DataPathTable.COLUMN_NAME_DATA_PATH, data_path);
			long newRowId;
			newRowId = db.insert(
					RTDBContract.DataPathTable.TABLE_NAME,
					"NULL",    //required when the values is empty
					values);
			count = 1;
		}
		return count;
	}
}
