/*
 * Holds a sync response: Gson fills it by matching JSON field names, and
 * DataSnapshotResponseHandler reads it.
 */
package com.norvofen.common.rtdb;

import java.util.Collection;

public class Snapshot {

    private String path;
    /**
     * Any collection missing from the response is left null rather than empty, so readers must
     * check for null.
     */
    private Collection<String> deletedIds;
    private Collection<Data> values;
    private Collection<Data> modified;
    /**
     * Boxed Long, so a time missing from the JSON stays null instead of 0.
     */
    private Long lastModified;
    private Long sinceTime;

    public Collection<String> getDeletedIds() {
        return deletedIds;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public Collection<Data> getModified() {
        return modified;
    }

    public String getPath() {
        return path;
    }

    public Long getSinceTime() {
        return sinceTime;
    }

    public Collection<Data> getValues() {
        return values;
    }

    public void setDeletedIds(Collection<String> deletedIds) {
        this.deletedIds = deletedIds;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    public void setModified(Collection<Data> modified) {
        this.modified = modified;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSinceTime(Long sinceTime) {
        this.sinceTime = sinceTime;
    }

    public void setValues(Collection<Data> values) {
        this.values = values;
    }
}
