package com.norvofen.common.rtdb;

/**
 * Mutable record for one row of the data table. The access helper fills it from cursors, and
 * DataAddTask serializes it with Gson, which takes these field names as JSON keys.
 */
public class Data {
    private String data_path;
    /**
     * Boxed so DataAddTask can set it to null, which Gson leaves out of the JSON by default.
     */
    private Long id;
    private boolean isDeleted;
    /**
     * Stored as 1 in sync_required while the row still has to be posted, which is the value
     * listModified selects on.
     */
    private boolean isSyncRequired;
    private String json_data;
    /**
     * Boxed, so a row stored without one reads back as null.
     */
    private Long lastModified;
    /**
     * The value updateData matches rows on, across all paths.
     */
    private String objectId;
    private String owner_id;

    public String getData_path() {
        return data_path;
    }

    public Long getId() {
        return id;
    }

    public String getJson_data() {
        return json_data;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isSyncRequired() {
        return isSyncRequired;
    }

    public void setData_path(String data_path) {
        this.data_path = data_path;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setIsSyncRequired(boolean isSyncRequired) {
        this.isSyncRequired = isSyncRequired;
    }

    public void setJson_data(String json_data) {
        this.json_data = json_data;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }
}
