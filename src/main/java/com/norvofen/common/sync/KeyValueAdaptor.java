/*
 * Reads and writes key/value rows through the ContentResolver at
 * KeyValueContentProvider.CONTENT_URI, where each row has key, value, lastUpdated and kind
 * columns. Writes go through updateOrInsert: it updates the row matching the key and inserts only
 * when no row matched, so repeated puts of one key keep a single row. Reads return one value,
 * every row of one kind as KeyValue objects, or per-key lastUpdated stamps that the update service
 * puts in its request URL.
 */
package com.norvofen.common.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.norvofen.common.model.Pair;
import com.norvofen.common.provider.KeyValueContentProvider;
import com.norvofen.common.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyValueAdaptor {
    private final static String TAG = "KeyValueAdaptor";
    private ContentResolver mContentResolver;

    public KeyValueAdaptor(Context context) {
        mContentResolver = context.getContentResolver();
    }

    /**
     * Binds identifier as a selection argument and returns true when the resolver reports at least
     * one deleted row.
     */
    private boolean delete(Uri uri, String column, String identifier) {
        int rowDeleted = 0;
        String where = column + " = ?";
        String params[] = new String[]{identifier};
        rowDeleted = mContentResolver.delete(uri, where, params);
        if (rowDeleted > 0) {
            return true;
        }
        return false;
    }

    /**
     * Builds len comma-separated question marks, so len 3 gives "?,?,?" in a builder sized 3*2-1 =
     * 5; a len below 1 throws a RuntimeException.
     */
    private String makePlaceholders(int len) {
        if (len < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * The update runs first, and the same values are inserted only when it touched zero rows;
     * these are two separate resolver calls.
     */
    private void updateOrInsert(Uri uri, String column, String identifier, ContentValues contentValues) {
        int rowUpdated = 0;
        String where = column + " = ?";
        String params[] = new String[]{identifier};
        rowUpdated = mContentResolver.update(uri, contentValues, where, params);
        if (rowUpdated == 0) {
            mContentResolver.insert(uri, contentValues);
        }
    }

    public boolean delete(String key) {
        return delete(KeyValueContentProvider.CONTENT_URI, "key", key);
    }

    /**
     * Returns each row whose kind matches, filled with key, value, lastUpdated and the given kind.
     * On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped; a null
     * cursor also gives an empty list.
     */
    public List<KeyValue> getKeyValueByKind(String kind) {
        List<KeyValue> keyValues = new ArrayList<>();

        String[] projection = {
                "key",
                "value",
                "lastUpdated"
        };
        String where = "kind = ?";
        String[] params = new String[]{kind};
        Cursor cursor = mContentResolver.query(KeyValueContentProvider.CONTENT_URI, projection, where, params, null);

        if (cursor != null) {
            int keyColumnIndex = cursor.getColumnIndex("key");
            int valueColumnIndex = cursor.getColumnIndex("value");
            int lastUpdatedColumnIndex = cursor.getColumnIndex("lastUpdated");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                KeyValue kv = new KeyValue();
                kv.setKey(cursor.getString(keyColumnIndex));
                kv.setValue(cursor.getString(valueColumnIndex));
                kv.setLastUpdated(cursor.getLong(lastUpdatedColumnIndex));
                kv.setKind(kind);
                keyValues.add(kv);
                cursor.moveToNext();
            }
            cursor.close();
        }
        LogUtils.LOGD("KV-ADAPTOR", "Size for kidn list is " + keyValues.size());
        return keyValues;
    }

    /**
     * Retrieve last updated timestamp for the keys passed
     *
     * @param keys
     * @return List of {@link Pair} with First being key and second being last updated timestamp of the key.
     * If there is no last updated timestamp found for a particular key then the timestamp will be
     * null
     */
    public List<Pair<String, Long>> getLastUpdated(String keys[]) {
        // Sized for one pair per key; an empty keys array returns this empty list before any
        // query.
        List<Pair<String, Long>> keyValues = new ArrayList<>(keys.length);
        if (keys.length == 0) {
            return keyValues;
        }
        String select = "WHERE key IN (" + makePlaceholders(keys.length) + " )";
        // Reads key and lastUpdated for all rows with no selection into a map, then looks up each
        // requested key in order; a key with no row gets a null stamp.
        Cursor cursor = mContentResolver.query(KeyValueContentProvider.CONTENT_URI, new String[]{
                "key",
                "lastUpdated"
        }, null, null, null);
        Map<String, Long> tmpMap = new HashMap<>();
        while (cursor.moveToNext()) {
            tmpMap.put(cursor.getString(0), cursor.getLong(1));
        }
        cursor.close();
        for (String key : keys) {
            Long lastUpdatedTime = tmpMap.get(key);
            keyValues.add(new Pair<>(key, lastUpdatedTime));
        }
        return keyValues;
    }

    /**
     * Returns the value of the first matching row, or null when no row matches or no cursor comes
     * back.
     */
    public String getValue(String key) {
        String value = null;
        String[] projection = {
                "value"
        };
        String where = "key = ?";
        String[] params = new String[]{key};
        Cursor cursor = mContentResolver.query(KeyValueContentProvider.CONTENT_URI, projection, where, params, null);

        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                value = cursor.getString(0);
            }
            cursor.close();
        }
        return value;
    }

    public void put(String key, String value) {
        put(key, value, System.currentTimeMillis(), null);
    }

    public void put(String key, String value, long lastUpdated) {
        put(key, value, lastUpdated, null);
    }

    /**
     * All put overloads end here. The two- and three-argument forms pass a null kind, and the
     * forms without a timestamp use the current time in milliseconds.
     */
    public void put(String key, String value, long lastUpdated, String kind) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        values.put("lastUpdated", lastUpdated);
        values.put("kind", kind);
        updateOrInsert(KeyValueContentProvider.CONTENT_URI, "key", key, values);
    }

    public void put(String key, String value, String kind) {
        put(key, value, System.currentTimeMillis(), kind);
    }
}
