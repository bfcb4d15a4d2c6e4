package com.norvofen.common.video.model;

/**
 * One playlist of a channel, the element of ChannelContentResponse.items. Nothing in the app reads
 * its contents.
 */
public class PlaylistContentResponse {
}
