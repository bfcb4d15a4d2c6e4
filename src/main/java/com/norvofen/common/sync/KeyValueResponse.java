package com.norvofen.common.sync;

import java.util.List;

/**
 * The key-value server's reply: {"list": [{key, value, lastUpdated, status}, ...]}.
 */
public class KeyValueResponse {
    /**
     * Stays null when the reply carries no list.
     */
    private List<KeyValue> list;

    public List<KeyValue> getList() {
        return list;
    }
}
