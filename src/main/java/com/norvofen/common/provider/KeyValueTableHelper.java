/*
 * SQLiteOpenHelper for keyvalue.db at schema version 2. It hands table creation and upgrades to
 * KeyValueTable's static methods.
 */
package com.norvofen.common.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class KeyValueTableHelper extends SQLiteOpenHelper {


    // Database
    private static final String DATABASE_NAME = "keyvalue.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new versions.
     * KeyValueTable.onUpgrade only acts when the new version is 2.
     */
    private static final int DATABASE_VERSION = 2;

    public KeyValueTableHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        KeyValueTable.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        KeyValueTable.onUpgrade(db, oldVersion, newVersion);
    }
}
