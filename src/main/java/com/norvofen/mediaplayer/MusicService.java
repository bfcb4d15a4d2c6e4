/*
 * Serves a media browser tree and plays one track at a time for the clients of its media session.
 * Browsing and track lookup go to the provider supplied by the Application, and the service
 * forwards that provider's updates to subscribed browsers. Session callbacks turn play, search,
 * pause and stop requests into a queue and a MediaPlayer, whose prepare, completion and error
 * listeners move mState. mMediaPlayer, mState and mCurrentMetadata are shared by the callbacks and
 * listeners, and updatePlaybackState reads them, so a new state is set before it is published.
 */
package com.norvofen.mediaplayer;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.MediaSessionCompat.QueueItem;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;

import com.norvofen.common.util.AppConfig;
import com.norvofen.mediaplayer.model.MediaContentProvider;
import com.norvofen.mediaplayer.model.MediaContentProviderFactory;
import com.norvofen.mediaplayer.model.PodcastParser;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import static com.norvofen.common.util.LogUtils.LOGD;
import static com.norvofen.common.util.LogUtils.LOGE;

/**
 * The playback service: browses the application's MediaContentProvider and plays the source
 * ("__SOURCE__") of the chosen item with a MediaPlayer, reporting through its media session.
 */
public class MusicService extends MediaBrowserServiceCompat implements MediaContentProvider.MediaContentUpdateListener {
    private static final String TAG = "MusicService";

    /**
     * These actions are advertised in every published state, whatever mState is, so controllers
     * always offer the same controls.
     */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
            | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;

    /**
     * A cached pool shared by all instances adds a thread for each concurrent onLoadChildren that
     * finds no idle one, so a slow provider call does not hold up the others.
     */
    private static final Executor sLoader = Executors.newCachedThreadPool();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private MediaContentProvider mContentProvider;
    private MediaSessionCompat mSession;
    private MediaPlayer mMediaPlayer;
    private MediaMetadataCompat mCurrentMetadata;
    /**
     * Starts at STATE_NONE, so the state published from onCreate reports no playback yet.
     */
    private int mState = PlaybackStateCompat.STATE_NONE;

    @Override
    public void onCreate() {
        super.onCreate();
        // The cast throws ClassCastException if the Application does not implement
        // MediaContentProviderFactory. Registering as the listener lets onMediaContentUpdated pass
        // changes on to browsers.
        mContentProvider = ((MediaContentProviderFactory) getApplication()).getMediaContentProvider();
        mContentProvider.setMediaContentUpdateListener(this);

        mSession = new MediaSessionCompat(this, TAG);
        mSession.setCallback(new SessionCallback());
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Browsers can connect only once the token is set. Publishing right after gives
        // controllers STATE_NONE with the supported actions.
        setSessionToken(mSession.getSessionToken());
        updatePlaybackState(null);
    }

    @Override
    public void onDestroy() {
        // The player goes first, and the session is released last so that nothing publishes to it
        // afterwards.
        releasePlayer();
        mSession.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client, whatever its package or uid, gets the provider's root id with no extras.
        return new BrowserRoot(mContentProvider.getRootMediaID(), null);
    }

    /**
     * The provider may fetch from the network or wait for a key sync, so children are loaded off
     * the main thread and sent back on it.
     */
    @Override
    public void onLoadChildren(@NonNull final String parentId, @NonNull final Result<List<MediaItem>> result) {
        // detach() lets the method return before the children are ready. The result is then sent
        // exactly once, from the main thread.
        result.detach();
        sLoader.execute(new Runnable() {
            @Override
            public void run() {
                final List<MediaItem> items = mContentProvider.getChildrenMediaItems(parentId);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        result.sendResult(items);
                    }
                });
            }
        });
    }

    @Override
    public void onMediaContentUpdated(String updated) {
        // The id the provider reports is used as the parent whose children subscribed browsers
        // reload.
        notifyChildrenChanged(updated);
    }

    private void playQueue(List<QueueItem> queue, String mediaId) {
        mSession.setQueue(queue);
        // With no mediaId, the first queue item is played; for example, a search queue [a, b]
        // plays a. If getMusic returns null, the state becomes STATE_ERROR and nothing plays.
        if (mediaId == null && queue != null && !queue.isEmpty()) {
            mediaId = queue.get(0).getDescription().getMediaId();
        }
        MediaMetadataCompat metadata = mContentProvider.getMusic(mediaId);
        if (metadata == null) {
            updatePlaybackState("Can't play " + mediaId);
            return;
        }
        play(metadata);
    }

    private void play(MediaMetadataCompat metadata) {
        String source = metadata.getString(PodcastParser.CUSTOM_METADATA_TRACK_SOURCE);
        // The old player is released and the new metadata published before the source is checked.
        // A track with no source therefore still shows its details, with STATE_ERROR.
        releasePlayer();
        mCurrentMetadata = metadata;
        mSession.setMetadata(metadata);
        if (TextUtils.isEmpty(source)) {
            updatePlaybackState("No source for " + metadata.getDescription().getMediaId());
            return;
        }
        // Started as well as bound, so playback goes on when the screens unbind.
        startService(new Intent(getApplicationContext(), MusicService.class));
        // Activating the session lets it receive media buttons and transport controls.
        mSession.setActive(true);
        LOGD(TAG, "playing " + source);
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Playback starts only when the asynchronous prepare finishes. Until then mState stays
            // STATE_BUFFERING.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    mState = PlaybackStateCompat.STATE_PLAYING;
                    updatePlaybackState(null);
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // At the end of a track the whole service stops; the next queue item is not
                    // played.
                    stop();
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LOGE(TAG, "MediaPlayer error " + what + " " + extra);
                    // Returning true marks the error as handled, so the player does not also call
                    // the completion listener.
                    releasePlayer();
                    updatePlaybackState("Error playing " + what);
                    return true;
                }
            });
            // Sources on the app's servers go through the configured server; local files as they are.
            mMediaPlayer.setDataSource(source.startsWith("http") ? AppConfig.url(source) : source);
            // Buffering is published before prepareAsync runs. An exception from setting the
            // source or preparing leaves the player released and the state at STATE_ERROR.
            mState = PlaybackStateCompat.STATE_BUFFERING;
            updatePlaybackState(null);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            LOGE(TAG, "Can't play " + source + ": " + e);
            releasePlayer();
            updatePlaybackState("Can't play " + source);
        }
    }

    private void pause() {
        if (mMediaPlayer != null && mState == PlaybackStateCompat.STATE_PLAYING) {
            mMediaPlayer.pause();
            mState = PlaybackStateCompat.STATE_PAUSED;
            updatePlaybackState(null);
        } else if (mState == PlaybackStateCompat.STATE_BUFFERING) {
            releasePlayer();
            mState = PlaybackStateCompat.STATE_STOPPED;
            updatePlaybackState(null);
        }
    }

    private void stop() {
        // stopSelf ends the started state that play began. The service is then destroyed once no
        // client is bound.
        releasePlayer();
        mState = PlaybackStateCompat.STATE_STOPPED;
        updatePlaybackState(null);
        mSession.setActive(false);
        stopSelf();
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Publishes the state; with an error message the state becomes STATE_ERROR.
     */
    private void updatePlaybackState(String error) {
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder().setActions(ACTIONS);
        long position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        // Position is read only while playing or paused. While buffering, or with no player, it
        // stays PLAYBACK_POSITION_UNKNOWN.
        if (mMediaPlayer != null && (mState == PlaybackStateCompat.STATE_PLAYING || mState == PlaybackStateCompat.STATE_PAUSED)) {
            position = mMediaPlayer.getCurrentPosition();
        }
        if (error != null) {
            // An error replaces mState until a later play sets a new one. After a failure, onPlay
            // finds no paused player and replays mCurrentMetadata from the start.
            mState = PlaybackStateCompat.STATE_ERROR;
            builder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, error);
        }
        builder.setState(mState, position, 1.0f);
        mSession.setPlaybackState(builder.build());
    }

    private class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            // A paused player resumes where it was. Otherwise the last track restarts, or, when
            // nothing has been played yet, the provider's random queue is played.
            if (mMediaPlayer != null && mState == PlaybackStateCompat.STATE_PAUSED) {
                mMediaPlayer.start();
                mState = PlaybackStateCompat.STATE_PLAYING;
                updatePlaybackState(null);
            } else if (mCurrentMetadata != null) {
                play(mCurrentMetadata);
            } else {
                playQueue(mContentProvider.getRandomQueue(), null);
            }
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            LOGD(TAG, "playFromMediaId " + mediaId);
            // The provider builds the queue around mediaId, and that item is played rather than
            // the first in the queue.
            playQueue(mContentProvider.getPlayingQueue(mediaId), mediaId);
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            playQueue(mContentProvider.getPlayingQueueFromSearch(query), null);
        }

        @Override
        public void onPause() {
            pause();
        }

        @Override
        public void onStop() {
            stop();
        }
    }
}
