/*
 * Abstract contract for saving, deleting and querying lists of HamroCloudEntity, with a query that
 * returns its list directly, an async query form, and a sync request.
 */
package com.norvofen.common.cloud;

import java.util.List;

public abstract class HamroCloudManager {
    public abstract void save(List<HamroCloudEntity> models);

    public abstract void delete(List<HamroCloudEntity> models);

    public abstract List<HamroCloudEntity> query(Query query);

    public abstract void queryAsync(Query query);

    public abstract void requestSync();
}
