/*
 * Pushes every locally changed row to the server one at a time and marks each accepted row as
 * synced. It then notifies listeners once per distinct path touched. An exception from any post or
 * update stops the loop before any notification; otherwise the job returns true even when some
 * posts failed.
 */
package com.norvofen.common.rtdb;

import com.norvofen.common.util.LogUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class DataSyncJob implements Callable<Boolean> {

    @Override
    public Boolean call() throws Exception {
        RTDBDataAccessHelper access = new RTDBDataAccessHelper();
        List<Data> forSyncData = access.listModified(RTDBSDK.getContext());
        LogUtils.LOGD("DataSyncJob", "Number of Sync Pending." + forSyncData.size());
        Set<String> progressed = new HashSet<String>();
        for (Data data : forSyncData) {
            LogUtils.LOGD("DataSyncJob", "Running.." + data.getObjectId());
            // Only a row the server took is marked synced; a failed one stays pending.
            if (new DataAddTask(data).call()) {
                data.setIsSyncRequired(false);
                access.updateData(RTDBSDK.getContext(), data);
            }
            // The path is added whether or not the post succeeded, and the set drops repeats.
            progressed.add(data.getData_path());
        }
        if (!progressed.isEmpty()) {
            for (String path : progressed) {
                DBEventRegistry.getInstance().publishDataModified(path);
            }
        }
        return true;
    }


}
