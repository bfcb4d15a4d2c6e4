package com.norvofen.mediaplayer.model;

import android.support.v4.media.MediaMetadataCompat;

/**
 * A track's metadata together with the id it is found by.
 */
public class MutableMediaMetadata {
    public final String trackId;
    public MediaMetadataCompat metadata;

    public MutableMediaMetadata(String trackId, MediaMetadataCompat metadata) {
        this.trackId = trackId;
        this.metadata = metadata;
    }
}
