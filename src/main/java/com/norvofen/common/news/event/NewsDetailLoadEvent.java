/*
 * Immutable value pairing a request id with a Story. The constructor stores both references as
 * given, and the getters return those same references.
 */
package com.norvofen.common.news.event;

import com.norvofen.common.news.model.Story;

public class NewsDetailLoadEvent {
    final String requestId;
    final Story story;

    public NewsDetailLoadEvent(String id, Story story){
        this.requestId = id;
        this.story = story;
    }

    public String getRequestId() {
        return requestId;
    }

    public Story getStory(){
        return this.story;
    }
}
