/*
 * Holds a channel's content as a LinkedList of playlist responses, read and replaced through a
 * getter and setter.
 */
package com.norvofen.common.video.model;

import java.util.LinkedList;

public class ChannelContentResponse {
    private LinkedList<PlaylistContentResponse> items;

    public LinkedList<PlaylistContentResponse> getItems() {
        return items;
    }

    public void setItems(LinkedList<PlaylistContentResponse> items) {
        this.items = items;
    }
}
