/*
 * Content provider for the keyvalue table. It connects GenericDBProvider to a KeyValueTableHelper
 * database and to the KeyValueTable name and column constants.
 */
package com.norvofen.common.provider;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class KeyValueContentProvider extends GenericDBProvider {

    private KeyValueTableHelper database;

    /**
     * Not final, so setAuthority can replace it.
     */
    private static String AUTHORITY = "com.norvofen.common.keyvalue.contentprovider";


    private static final String BASE_PATH = "keyvalue";
    public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH);

    /**
     * Rebuilds CONTENT_URI so it stays in step with the new authority. Code that read CONTENT_URI
     * earlier keeps the old value, so this must run before such reads.
     */
    public static void setAuthority(String authority) {
        AUTHORITY = authority;
        CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/" + BASE_PATH);
    }

    @Override
    protected SQLiteDatabase getReadableDatabase() {
        return database.getReadableDatabase();
    }

    @Override
    protected SQLiteDatabase getWritableDatabase() {
        return database.getWritableDatabase();
    }

    @Override
    protected String getTableName() {
        return KeyValueTable.TABLE_NAME;
    }

    @Override
    protected String[] getTableColumns() {
        return KeyValueTable.mColumns;
    }

    @Override
    protected String getProviderBasePath() {
        return BASE_PATH;
    }

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens the database lazily, on the first getReadableDatabase or
        // getWritableDatabase call.
        database = new KeyValueTableHelper(getContext());
        return false;
    }

}
