package com.norvofen.common.sync.event;

import com.norvofen.common.model.Pair;

import java.util.List;

/**
 * Values read from the key-value store, as (key, decoded value) pairs, for the request that asked.
 */
public class KeyValueDBLoadEvent {
    private final String requestId;
    private final List<Pair<String, Object>> data;

    /**
     * Every subscriber on the bus gets this event. The requestId lets each subscriber keep only
     * the one it asked for. The second value of a pair is null when nothing is stored under its
     * key.
     */
    public KeyValueDBLoadEvent(String requestId, List<Pair<String, Object>> data) {
        this.requestId = requestId;
        this.data = data;
    }

    public String getRequestId() {
        return requestId;
    }

    public List<Pair<String, Object>> getData() {
        return data;
    }
}
