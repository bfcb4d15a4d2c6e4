/*
 * Connects a MediaBrowserCompat to MusicService from onStart to onStop. On connection it builds a
 * MediaControllerCompat from the browser's session token, registers a callback on it and installs
 * it on the activity. Every connection, playback-state change and metadata change runs
 * updateControllerUI, which hides the controls or fills their title, subtitle and play/pause icon
 * and shows them. Subclasses must pass their root view to setupControllerUI to bind the controls,
 * and they react through the empty protected hooks. The transport helpers do nothing while no
 * controller is held, and mControlsShown makes the shown and hidden hooks fire only when the
 * visibility changes.
 */
package com.sellavel.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvofen.common.util.LogUtils;
import com.norvofen.mediaplayer.MusicService;
import com.sellavel.R;

/**
 * Base of the screens that play media: connects a MediaBrowserCompat to the playback service
 * while started, keeps a MediaControllerCompat on its session and drives the small playback
 * controller of the layout (R.id.playback_controls), shown while something is loaded in the
 * player.
 */
public class PlaybackControlSupportFragment extends Fragment {
    private static final String TAG = "PlaybackControl";

    /**
     * Created on the first onStart and reused after that. onStart connects it and onStop
     * disconnects it.
     */
    private MediaBrowserCompat mMediaBrowser;
    /**
     * Set by a successful onConnected and cleared by a suspension or by onStop, so it is null
     * whenever no session is reachable. Every use checks it for null first.
     */
    private MediaControllerCompat mMediaController;
    private View mControls;
    private TextView mControlsTitle;
    private TextView mControlsSubtitle;
    private ImageView mControlsPlayPause;
    /**
     * Remembers whether the controls are visible, so that onMediaControllerShown and
     * onMediaControllerHidden run only on a real change. It starts false.
     */
    private boolean mControlsShown;

    /**
     * Both changes ignore the passed value and redraw the controller from the controller's current
     * state and metadata.
     */
    private final MediaControllerCompat.Callback mControllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            updateControllerUI();
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            updateControllerUI();
        }
    };

    private final MediaBrowserCompat.ConnectionCallback mConnectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            try {
                // The session token is read only after the connection succeeds. On RemoteException
                // the method returns early, so no callback is registered and no hook or UI refresh
                // runs.
                mMediaController = new MediaControllerCompat(getActivity(), mMediaBrowser.getSessionToken());
            } catch (RemoteException e) {
                LogUtils.LOGE(TAG, "Can't reach the media session", e);
                return;
            }
            mMediaController.registerCallback(mControllerCallback);
            // Installing the controller on the activity makes it reachable through
            // MediaControllerCompat.getMediaController for any code holding the activity.
            MediaControllerCompat.setMediaController(getActivity(), mMediaController);
            // Subclasses get the browser hook first, then the controller hook, and the first UI
            // refresh comes only after both.
            onMediaBrowserConnected(mMediaBrowser);
            onMediaControllerConnected();
            updateControllerUI();
        }

        @Override
        public void onConnectionFailed() {
            // Nothing retries here, so the controller stays null and the controls stay hidden
            // until a later start connects.
            LogUtils.LOGE(TAG, "Connection to the playback service failed");
        }

        @Override
        public void onConnectionSuspended() {
            // Dropping the controller turns the transport helpers into no-ops until the next
            // onConnected.
            releaseController();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        if (mMediaBrowser == null) {
            // The browser and its component name use the application context rather than the
            // activity itself.
            mMediaBrowser = new MediaBrowserCompat(getActivity().getApplicationContext(),
                    new ComponentName(getActivity().getApplicationContext(), MusicService.class), mConnectionCallback, null);
        }
        if (!mMediaBrowser.isConnected()) {
            // A browser kept from an earlier start was disconnected in onStop, so this reconnects
            // it.
            mMediaBrowser.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The callback is unregistered before disconnecting, so no update reaches a stopped
        // fragment.
        releaseController();
        if (mMediaBrowser != null) {
            mMediaBrowser.disconnect();
        }
    }

    private void releaseController() {
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mControllerCallback);
            mMediaController = null;
        }
    }

    /**
     * Finds the playback controller in root; its play/pause button toggles the player.
     */
    protected void setupControllerUI(View root) {
        mControls = root.findViewById(R.id.playback_controls);
        mControlsTitle = root.findViewById(R.id.playback_title);
        mControlsSubtitle = root.findViewById(R.id.playback_subtitle);
        mControlsPlayPause = root.findViewById(R.id.playback_play_pause);
        // Each of these views may be missing from the layout, and every later use checks for null.
        if (mControlsPlayPause != null) {
            mControlsPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A playing or buffering state pauses. Any other state, including no state at
                    // all, plays, but only while a controller is held.
                    if (isPlaying(getPlaybackState())) {
                        pauseMedia();
                    } else if (mMediaController != null) {
                        mMediaController.getTransportControls().play();
                    }
                }
            });
        }
        // Setting the flag first makes hideControls actually hide the view and call
        // onMediaControllerHidden. The controls therefore start hidden until updateControllerUI
        // finds something to show.
        mControlsShown = true;
        hideControls();
        updateControllerUI();
    }

    private PlaybackStateCompat getPlaybackState() {
        return mMediaController == null ? null : mMediaController.getPlaybackState();
    }

    private static boolean isPlaying(PlaybackStateCompat state) {
        // Buffering counts as playing, so during a buffer the button shows pause and a tap pauses.
        return state != null && (state.getState() == PlaybackStateCompat.STATE_PLAYING
                || state.getState() == PlaybackStateCompat.STATE_BUFFERING);
    }

    private void updateControllerUI() {
        // Nothing is drawn without a view or a controller. onConnected calls this again once the
        // controller exists.
        if (getView() == null || mMediaController == null) {
            return;
        }
        PlaybackStateCompat state = mMediaController.getPlaybackState();
        MediaMetadataCompat metadata = mMediaController.getMetadata();
        boolean playing = isPlaying(state);
        // This hook runs on every refresh, before the visibility decision, so it fires even when
        // the controls are about to be hidden.
        onEnableDisablePlayBack(!playing);

        // A null state is treated as STATE_NONE. For example, metadata with STATE_PAUSED shows the
        // controls, while a null state or STATE_STOPPED hides them.
        int stateCode = state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
        boolean show = metadata != null && stateCode != PlaybackStateCompat.STATE_NONE
                && stateCode != PlaybackStateCompat.STATE_STOPPED;
        if (!show) {
            hideControls();
            return;
        }
        if (mControlsTitle != null) {
            mControlsTitle.setText(metadata.getDescription().getTitle());
        }
        if (mControlsSubtitle != null) {
            // In STATE_ERROR the subtitle shows the state's error message instead of the item's
            // subtitle. The state cannot be null here, because a null state becomes STATE_NONE,
            // which already returned above.
            mControlsSubtitle.setText(stateCode == PlaybackStateCompat.STATE_ERROR
                    ? state.getErrorMessage() : metadata.getDescription().getSubtitle());
        }
        if (mControlsPlayPause != null) {
            mControlsPlayPause.setImageResource(playing ? R.drawable.uamp_ic_pause_white_48dp
                    : R.drawable.uamp_ic_play_arrow_white_48dp);
        }
        // Only the change from hidden to shown touches the visibility and calls
        // onMediaControllerShown. Later refreshes just update the texts and icon.
        if (!mControlsShown) {
            mControlsShown = true;
            if (mControls != null) {
                mControls.setVisibility(View.VISIBLE);
            }
            onMediaControllerShown();
        }
    }

    private void hideControls() {
        if (mControlsShown) {
            mControlsShown = false;
            if (mControls != null) {
                mControls.setVisibility(View.GONE);
            }
            onMediaControllerHidden();
        }
    }

    /**
     * The media id of what the player holds, or null.
     */
    protected String getNowPlayingMediaId() {
        // Returns null when no controller is held or nothing is loaded.
        if (mMediaController == null || mMediaController.getMetadata() == null) {
            return null;
        }
        return mMediaController.getMetadata().getDescription().getMediaId();
    }

    protected void playFromMediaId(String mediaId) {
        if (mMediaController != null) {
            mMediaController.getTransportControls().playFromMediaId(mediaId, null);
        }
    }

    protected void pauseMedia() {
        if (mMediaController != null) {
            mMediaController.getTransportControls().pause();
        }
    }

    /**
     * A browsable item opens its children on RadioProgramDetailActivity; a playable one plays.
     */
    protected void openMediaItem(MediaBrowserCompat.MediaItem item) {
        // An item that is both browsable and playable only opens its children. An item that is
        // neither does nothing.
        if (item.isBrowsable()) {
            Intent intent = new Intent(getActivity(), RadioProgramDetailActivity.class);
            intent.putExtra("mediaId", item.getMediaId());
            startActivity(intent);
        } else if (item.isPlayable()) {
            playFromMediaId(item.getMediaId());
        }
    }

    /**
     * The media controller is ready: play commands reach the service from now on.
     */
    public void onMediaControllerConnected() {
    }

    /**
     * Runs on each connection, just before onMediaControllerConnected.
     */
    protected void onMediaBrowserConnected(MediaBrowserCompat mediaBrowser) {
    }

    /**
     * enable is false while something plays (or buffers), true when play can start.
     */
    protected void onEnableDisablePlayBack(boolean enable) {
    }

    /**
     * Called each time the controls go from hidden to visible.
     */
    protected void onMediaControllerShown() {
    }

    /**
     * Called on each change back to hidden, including the first hide on every setupControllerUI
     * call.
     */
    protected void onMediaControllerHidden() {
    }
}
