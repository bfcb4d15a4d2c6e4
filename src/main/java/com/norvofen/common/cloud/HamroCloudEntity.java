/*
 * Abstract base for cloud records, holding a kind, id, name, user id, a property map and an update
 * timestamp. Subclasses must implement delete and getStringProperty. saveAsync reports back
 * through the nested Callback interface.
 */
package com.norvofen.common.cloud;

import java.util.Map;

public abstract class HamroCloudEntity {
    private String kind;
    private long id;
    private String name;
    private long userId;
    private Map<String, Object> properties;
    private long updated;

    public void save() {
    }

    public void saveEventually() {

    }
    public void saveAsync(Callback callback) {

    }

    public abstract void delete();

    public abstract String getStringProperty();

    public void setProperty(String key, String value) {

    }

    public interface Callback {
        void onSuccess();

        void onFailure();
    }
}
