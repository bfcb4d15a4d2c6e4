/*
 * Mutable holder for a key, its value, the last update time, a kind and a status. kind has only a
 * setter and status has only a getter, so no code here can set status.
 */
package com.norvofen.common.sync;

/**
 * One key-value row, and one entry of the key-value server's reply.
 */
public class KeyValue {
    private String key;
    private String value;
    private long lastUpdated;
    private String kind;
    private String status;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getStatus() {
        return status;
    }
}
