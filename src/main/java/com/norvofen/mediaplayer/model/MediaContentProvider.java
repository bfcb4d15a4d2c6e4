/*
 * Declares a source of browsable media that is addressed by string IDs under one root. It yields
 * child items, track metadata and playback queues, and notifies a listener when content is
 * updated.
 */
package com.norvofen.mediaplayer.model;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.List;

public interface MediaContentProvider {

    String getRootMediaID();

    void refreshChildrenIfRequired(String mediaId);

    void reloadChildren(String mediaId);

    List<MediaBrowserCompat.MediaItem> getChildrenMediaItems(String mediaId);

    MediaMetadataCompat getMusic(String mediaId);

    /**
     * Builds a queue from the given media ID, whereas getRandomQueue takes no input and
     * getPlayingQueueFromSearch takes a query.
     */
    List<MediaSessionCompat.QueueItem> getPlayingQueue(String mediaId);

    List<MediaSessionCompat.QueueItem> getRandomQueue();

    List<MediaSessionCompat.QueueItem> getPlayingQueueFromSearch(String query);

    void setMediaContentUpdateListener(MediaContentUpdateListener mediaContentUpdateListener);

    interface MediaContentUpdateListener {
        void onMediaContentUpdated(String updated);
    }
}
