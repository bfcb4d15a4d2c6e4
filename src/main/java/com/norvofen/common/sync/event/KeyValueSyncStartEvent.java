package com.norvofen.common.sync.event;

import java.util.Set;

/**
 * A sync of these keys with the key-value server has started.
 */
public class KeyValueSyncStartEvent {
    private final Set<String> keys;
    private final boolean userInitiated;

    /**
     * Holds the set as given. userInitiated has no getter here.
     */
    public KeyValueSyncStartEvent(Set<String> keys, boolean userInitiated) {
        this.keys = keys;
        this.userInitiated = userInitiated;
    }

    public Set<String> getKeys() {
        return keys;
    }
}
