/*
 * Loads several keys in one task, converts each to the class at the same index of the class array,
 * and posts the ordered key/object pairs on the UI bus as a KeyValueDBLoadEvent carrying the
 * request ID.
 */
package com.norvofen.common.sync;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.norvofen.common.model.Pair;
import com.norvofen.common.sync.event.KeyValueDBLoadEvent;
import com.norvofen.common.util.AsyncTask;
import com.norvofen.common.util.BusProvider;
import com.norvofen.common.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class KeyValueMultiLoader extends AsyncTask<String, Void, List<Pair<String, Object>>> {
    private static final String TAG = "KVMultiLoader";
    private final Context mAppContext;
    private final String mRequestID;
    private final Class mClazz[];

    public KeyValueMultiLoader(Context context, Class[] clazzs, String requestID) {
        if (context instanceof Activity) {
            throw new IllegalArgumentException("appContext can't be activity.");
        }
        mAppContext = context;
        mClazz = clazzs;
        mRequestID = requestID;
    }

    @Override
    protected List<Pair<String, Object>> doInBackground(String... params) {
        Gson gson = new Gson();
        KeyValueAdaptor keyValueAdaptor = new KeyValueAdaptor(mAppContext);
        List<Pair<String, Object>> results = new ArrayList<>();
        try {
            // params[i] pairs with mClazz[i], so the class array needs at least as many entries as
            // there are keys. A missing key gives a null object, through getValue for String and
            // through Gson's null handling for other classes.
            for (int i = 0; i < params.length; i++) {
                String key = params[i];
                Class clazz = mClazz[i];
                String json = keyValueAdaptor.getValue(key);
                Object object = (clazz == String.class) ? json : gson.fromJson(json, clazz);
                results.add(new Pair<String, Object>(key, object));
            }
            LogUtils.LOGD(TAG, results.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    @Override
    protected void onPostExecute(List<Pair<String, Object>> keyValuePairs) {
        if (isCancelled()) {
            return;
        }
        LogUtils.LOGD(TAG, "Posting loaded data to ui");
        BusProvider.getUIBusInstance().post(new KeyValueDBLoadEvent(mRequestID, keyValuePairs));
    }
}
