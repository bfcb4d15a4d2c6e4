/*
 * Immutable value pairing a request id with a NewsCollection, so a receiver can match a loaded
 * list to the id it was built with.
 */
package com.norvofen.common.news.event;

import com.norvofen.common.news.model.NewsCollection;

public class NewsListLoadEvent {
    final String requestId;
    final NewsCollection newsCollection;

    /**
     * Only the reference is stored, so later changes to the collection show through
     * getNewsCollection.
     */
    public NewsListLoadEvent(String id, NewsCollection collection){
        this.requestId = id;
        this.newsCollection = collection;
    }

    public NewsCollection getNewsCollection(){
        return this.newsCollection;
    }

    public String getRequestId() {
        return requestId;
    }
}
