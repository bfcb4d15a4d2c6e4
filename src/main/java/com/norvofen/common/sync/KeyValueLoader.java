/*
 * Loads the value of one key, given as params[0], converts it to T and posts either that object or
 * an EmptyValue on the UI bus. Unlike the list loaders it posts the bare object, with no request
 * ID.
 */
package com.norvofen.common.sync;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.norvofen.common.util.AsyncTask;
import com.norvofen.common.util.BusProvider;

public class KeyValueLoader<T> extends AsyncTask<String, Void, T> {
    private Context mAppContext;
    private Class<T> mClazz;

    public KeyValueLoader(Context appContext, Class<T> clazz) {
        // Refuses an Activity context, as the other loaders do.
        if (appContext instanceof Activity) {
            throw new IllegalArgumentException("appContext can't be activity.");
        }
        mAppContext = appContext;
        mClazz = clazz;
    }

    @Override
    protected T doInBackground(String... params) {
        String key = params[0];
        KeyValueAdaptor keyValueAdaptor = new KeyValueAdaptor(mAppContext);
        String json = keyValueAdaptor.getValue(key);
        T t = null;
        // For String.class the stored text is returned unconverted, so a missing key also gives
        // null here.
        if (mClazz == String.class) {
            t = (T) json;
        } else {
            Gson gson = new Gson();
            // Gson returns null for a null json, which means a missing key ends up as EmptyValue,
            // as does a value that does not parse.
            try {
                t = gson.fromJson(json, mClazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    @Override
    protected void onPostExecute(T o) {
        if (isCancelled()) {
            return;
        }
        // A null from either branch becomes an EmptyValue, so subscribers get an object on every
        // run that was not cancelled.
        BusProvider.getUIBusInstance().post(o != null ? o : new EmptyValue("No value found. Or Gson parsing error."));
    }

    public static class EmptyValue {
        private final String message;

        public EmptyValue(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
