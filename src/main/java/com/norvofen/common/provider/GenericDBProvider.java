/*
 * Base ContentProvider that serves one table. Subclasses supply the database handles, table name,
 * allowed columns and base path. Every insert, query, update and delete runs on that one table
 * whatever the URI. Each write then notifies observers of the passed URI. query checks the
 * projection first, then registers its cursor on the same URI so those notifications reach it.
 */
package com.norvofen.common.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;

public abstract class GenericDBProvider extends ContentProvider {
    protected abstract SQLiteDatabase getReadableDatabase();

    protected abstract SQLiteDatabase getWritableDatabase();

    protected abstract String getTableName();

    protected abstract String[] getTableColumns();

    protected abstract String getProviderBasePath();

    /**
     * No MIME type is reported for any URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row is not inserted. Observers are still
        // notified, and the returned path then ends in /-1.
        long id = getWritableDatabase().insert(getTableName(), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // Built from the base path and row id alone; base path keyvalue and id 7 give
        // "keyvalue/7", with no scheme or authority.
        return Uri.parse(getProviderBasePath() + "/" + id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Runs before the query, so an unknown column fails with IllegalArgumentException before
        // reaching SQLite.
        checkColumns(projection);
        queryBuilder.setTables(getTableName());
        // The URI plays no part in choosing rows; only selection and selectionArgs filter them,
        // with no grouping or having clause.
        Cursor cursor = queryBuilder.query(getReadableDatabase(), projection,
                selection, selectionArgs, null, null, sortOrder);
        // Lets this cursor be told when a later write calls notifyChange on the same URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row in the table.
        int rowsDeleted = getWritableDatabase().delete(getTableName(), selection,
                selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // A null selection applies the values to every row.
        int rowsUpdated = getWritableDatabase().update(getTableName(), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * Uses exact, case-sensitive HashSet matching, unlike DBTable.hasColumn. Duplicates in the
     * projection collapse, and a null projection skips the check, so all columns are returned.
     */
    private void checkColumns(String[] projection) {
        String[] available = getTableColumns();
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown Columns in projection");
            }
        }
    }
}
