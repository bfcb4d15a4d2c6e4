package com.norvofen.common.sync.event;

import java.util.Set;

/**
 * A sync of these keys failed: the server's status code, or KV_UPDATE_EXCEPTION_CODE when no
 * answer could be had or read.
 */
public class KeyValueSyncCompleteWithErrorEvent {
    private final Set<String> keys;
    private final boolean userInitiated;
    private final int errorCode;
    private final String errorMessage;

    /**
     * The set is held as given, not copied. errorCode is either the server's status code or
     * KV_UPDATE_EXCEPTION_CODE, so check it against that constant before reading it as a server
     * status.
     */
    public KeyValueSyncCompleteWithErrorEvent(Set<String> keys, boolean userInitiated, int errorCode, String errorMessage) {
        this.keys = keys;
        this.userInitiated = userInitiated;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public Set<String> getKeys() {
        return keys;
    }

    public boolean isUserInitiated() {
        return userInitiated;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
