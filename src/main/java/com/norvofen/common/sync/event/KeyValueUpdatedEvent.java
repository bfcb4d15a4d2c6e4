package com.norvofen.common.sync.event;

/**
 * The key-value server gave a newer value for this key, now stored.
 */
public class KeyValueUpdatedEvent {
    private final String key;
    private final String value;

    /**
     * Key and value have no getters, so subscribers learn only that the event arrived.
     */
    public KeyValueUpdatedEvent(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
