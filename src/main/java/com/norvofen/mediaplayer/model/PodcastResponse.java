/*
 * Holds a list of podcast channels behind a plain getter and setter; it is null until set.
 */
package com.norvofen.mediaplayer.model;

import java.util.List;

public class PodcastResponse {
    private List<PodcastChannel> items;

    public List<PodcastChannel> getItems() {
        return items;
    }

    public void setItems(List<PodcastChannel> items) {
        this.items = items;
    }
}
