package com.norvofen.common.video.model;

/**
 * A video of a playlist as listed: title, description, thumbnail URL and whether it was watched.
 */
public class Video {
    /**
     * There are no setters. Any field that was not filled in stays null, and watched stays false.
     */
    private String title;
    private String description;
    private String thumbnail;
    private boolean watched;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isWatched() {
        return watched;
    }
}
