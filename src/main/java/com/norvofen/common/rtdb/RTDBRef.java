/*
 * Gives callers a handle on one path of the local data store. A path ending in an object id loads
 * just that object; any other path starts a background sync and lists the local records. Reads and
 * writes run on a shared cached thread pool, and results are posted to the main thread through the
 * callback held in callbackRef. Each save or update also queues a sync job on a single-thread
 * executor, so sync jobs never overlap. RTDBSDK.init must have set a context before any of this
 * runs.
 */
package com.norvofen.common.rtdb;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.norvofen.common.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class RTDBRef {
    /**
     * Shared by every instance, so local reads and writes run off the caller's thread.
     */
    private static Executor executor = Executors.newCachedThreadPool();
    /**
     * A single thread, so queued SyncTasks run one at a time in the order they were posted.
     */
    private static Executor sync_executor = Executors.newSingleThreadExecutor();
    private final MODE mode;
    private String data_path;
    private String objectID;
    private Executor main_thread_executor = new MainThreadExecutor();
    /**
     * Weak, so a pending load does not keep the caller alive; if the callback is collected first,
     * the result is dropped silently. Each load or add replaces it, so a result still in flight
     * goes to the most recent callback.
     */
    private WeakReference<Callback> callbackRef;
    private DBEventListener mListnerRef;

    public RTDBRef(String data_path) {
        this(data_path, MODE.ONLINE);

    }

    public RTDBRef(String data_path, MODE mode) {
        this.data_path = data_path;
        this.mode = mode;
        // Expand the "/me/" shorthand to the user path
        if (this.data_path.startsWith("/me/")) {
            this.data_path = this.data_path.replace("/me/", "/users/user@mail.example/");
        }

        // Must follow the expansion above, because inferObjectId counts the segments of the
        // expanded path.
        inferObjectId();
        LogUtils.LOGD("RTDBRef", "data_path=" + this.data_path + " objectID" + objectID);
    }

    private void fail() {
        main_thread_executor.execute(new Runnable() {
            @Override
            public void run() {
                Callback callback = callbackRef.get();
                if (callback != null) {
                    callback.failure(null);
                }
            }
        });

    }

    // Splits a trailing object id off the path, e.g. "/me/chat/10010" -> path "/me/chat", id "10010"
    private void inferObjectId() {
        // Reset first so a path without a trailing id ends with objectID null, which load uses to
        // choose between loading one object and listing.
        objectID = null;
        String parts[] = data_path.split("/");
        if (parts.length == 0) {
            return;
        }
        // split keeps the empty segment before the leading slash, so parts[1] is the first real
        // segment.
        if (parts[1].equals("me") && parts.length > 3) {
            objectID = parts[3];
            data_path = "/" + parts[1] + "/" + parts[2];
        } else if (parts[1].equals("users") && parts.length > 4) {
            objectID = parts[4];
            data_path = "/" + parts[1] + "/" + parts[2] + "/" + parts[3];

        }


    }

    private void loadObject(final Callback callback) {
        callbackRef = new WeakReference<>(callback);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RTDBDataAccessHelper dataAccessHelper = new RTDBDataAccessHelper();
                List<Data> output = dataAccessHelper.load(RTDBSDK.getContext(), data_path, objectID);
                // success reads callbackRef when its posted runnable runs, not when this load
                // started.
                success(output);

            }
        });
    }

    private void startSync() {
        Intent mIntent = new Intent(RTDBSDK.getContext(), RTDBSyncService.class);
        mIntent.putExtra(RTDBSyncService.USER_INITIATED, false);
        // Only the base path is sent, and the service builds its request URL from this key.
        String[] keys = {data_path};
        mIntent.putExtra("keys", keys);
        RTDBSyncService.startServie(RTDBSDK.getContext(), mIntent);
    }

    private void success(final List<Data> output) {
        main_thread_executor.execute(new Runnable() {
            @Override
            public void run() {
                Callback callback = callbackRef.get();
                if (callback != null) {
                    callback.success(output);
                }
            }
        });


    }

    public void add(String json, Callback callback) {
        callbackRef = new WeakReference<>(callback);

    }

    public void load(final Callback callback) {
        if (objectID != null) {
            loadObject(callback);
            return;
        }

        // The sync runs in the service and is not awaited, so the list below returns whatever is
        // stored locally when it runs.
        startSync();

        callbackRef = new WeakReference<>(callback);
        executor.execute(new Runnable() {
            @Override
            public void run() {

                RTDBDataAccessHelper dataAccessHelper = new RTDBDataAccessHelper();
                List<Data> output = dataAccessHelper.list(RTDBSDK.getContext(), data_path);
                success(output);
            }
        });

    }

    public void refresh() {


    }

    public void registerListener(DBEventListener listener) {
        DBEventRegistry.getInstance().subscribe(data_path, listener);
        mListnerRef = listener;
    }

    public void save(final String json) {

        final RTDBOfflineExecutor offlineExecutor = new RTDBOfflineExecutor(RTDBSDK.getContext());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The local write completes before the sync job is queued.
                offlineExecutor.save(data_path, json);
                /*post sync tasks*/
                sync_executor.execute(new SyncTask());

            }
        });

    }

    public void unRegisterListner() {
        // Only the listener from the last registerListener call is removed; earlier listeners
        // registered through this ref stay subscribed.
        if (mListnerRef != null) {
            DBEventRegistry.getInstance().unsubscribe(data_path, mListnerRef);
        }
    }

    public void update(final Data data) {
        final RTDBOfflineExecutor offlineExecutor = new RTDBOfflineExecutor(RTDBSDK.getContext());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                offlineExecutor.update(data);
                /*post sync tasks*/
                sync_executor.execute(new SyncTask());

            }
        });


    }

    private static class SyncTask implements Runnable {

        @Override
        public void run() {

            // Failures are only printed, and the caller of save or update is never told.
            try {
                DataSyncJob job = new DataSyncJob();
                job.call();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    static class MainThreadExecutor implements Executor {
        /**
         * Bound to the main looper, so every success or failure callback runs on the UI thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable r) {
            handler.post(r);
        }
    }

    public enum MODE {ONLINE, OFFLINE}

}
