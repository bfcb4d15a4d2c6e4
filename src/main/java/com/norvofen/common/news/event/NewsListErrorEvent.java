/*
 * Same shape as the detail error event: an immutable request id plus a network-error flag, both
 * fixed at construction.
 */
package com.norvofen.common.news.event;

public class NewsListErrorEvent {
    final String requestId;
    final boolean isNetworkError;

    public NewsListErrorEvent(String id, boolean isNetworkError){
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
