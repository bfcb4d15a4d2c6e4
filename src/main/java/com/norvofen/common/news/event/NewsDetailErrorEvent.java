/*
 * Immutable value pairing a request id with a network-error flag. Both fields are set once in the
 * constructor and are only read back through the getters.
 */
package com.norvofen.common.news.event;

public class NewsDetailErrorEvent {

    final String requestId;
    final boolean isNetworkError;

    public NewsDetailErrorEvent(String id, boolean isNetworkError){
        this.requestId = id;
        this.isNetworkError = isNetworkError;
    }

    public String getRequestId() {
        return requestId;
    }

    public boolean isNetworkError() {
        return isNetworkError;
    }
}
