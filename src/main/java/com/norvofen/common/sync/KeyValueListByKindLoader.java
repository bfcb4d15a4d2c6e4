/*
 * Loads every stored row of one kind, turns each value into the requested class and posts the
 * key/object pairs on the UI bus as a KeyValueDBLoadEvent tagged with the caller's request ID.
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

public class KeyValueListByKindLoader extends AsyncTask<String, Void, List<Pair<String, Object>>> {
    private final Context mAppContext;
    private final String mRequestID;
    private final Class mClazz;

    public KeyValueListByKindLoader(Context context, Class clazz, String requestID) {
        LogUtils.LOGD("KV-KIND", "OBJ created.");
        // An Activity context is refused; the task keeps the context it is given to build the
        // adaptor, so an application context is expected.
        if (context instanceof Activity) {
            throw new IllegalArgumentException("appContext can't be activity.");
        }
        mAppContext = context;
        mClazz = clazz;
        mRequestID = requestID;
    }

    @Override
    protected List<Pair<String, Object>> doInBackground(String... params) {
        Gson gson = new Gson();
        KeyValueAdaptor keyValueAdaptor = new KeyValueAdaptor(mAppContext);
        List<Pair<String, Object>> results = new ArrayList<>();
        // params[0] is the kind. With String.class the stored text is kept as is; any other class
        // is parsed from JSON by Gson, and a parse error is not caught here.
        List<KeyValue> keyValues = keyValueAdaptor.getKeyValueByKind(params[0]);
        for (int i = 0; i < keyValues.size(); i++) {
            KeyValue keyValue = keyValues.get(i);
            Object object = (mClazz == String.class) ? keyValue.getValue() : gson.fromJson(keyValue.getValue(), mClazz);
            results.add(new Pair<String, Object>(keyValue.getKey(), object));
        }
        return results;
    }

    @Override
    protected void onPostExecute(List<Pair<String, Object>> keyValuePairs) {
        if (isCancelled()) {
            return;
        }
        BusProvider.getUIBusInstance().post(new KeyValueDBLoadEvent(mRequestID, keyValuePairs));
    }
}
