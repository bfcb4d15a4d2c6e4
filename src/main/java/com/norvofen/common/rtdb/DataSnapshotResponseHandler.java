/*
 * Applies a server snapshot locally and then notifies path listeners. A values collection replaces
 * the whole path and always publishes; otherwise the modified and deleted entries are applied, and
 * a publish happens only if any were counted.
 */
package com.norvofen.common.rtdb;

import android.content.Context;

import java.util.Collection;

public class DataSnapshotResponseHandler {

    public void handle(Context context, Snapshot snapshot) {
        RTDBDataAccessHelper access = new RTDBDataAccessHelper();
        int rowChanged = 0;
        Collection<Data> values = snapshot.getValues();
        if (values != null) {
            access.insertDataSnapshot(context, snapshot.getPath(), snapshot);
            rowChanged = 1;
        } else {
            rowChanged = access.insertModifiedSnapshot(context, snapshot.getPath(), snapshot);
        }

        if (rowChanged > 0) {
            DBEventRegistry.getInstance().publishDataModified(snapshot.getPath());
        }
    }
}
