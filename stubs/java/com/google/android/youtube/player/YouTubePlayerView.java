// Stand-in for the YouTube Android Player API's player view. No video is streamed: the player it
// hands out keeps the loaded video's play state and counts play time on the clock.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Succeeds at once with a local player, ignores the key and never reports a restore, unlike
     * the YouTube API, which connects asynchronously and can fail.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new Player(), false);
    }

    private static class Player implements YouTubePlayer {
        private String videoId;
        private long playedMillis;
        private long playingSince = -1;

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            playedMillis = 0;
            playingSince = -1;
        }

        @Override
        public void play() {
            if (videoId != null && playingSince < 0) {
                playingSince = SystemClock.elapsedRealtime();
            }
        }

        @Override
        public void pause() {
            playedMillis = getCurrentTimeMillis();
            playingSince = -1;
        }

        @Override
        public boolean isPlaying() {
            return playingSince >= 0;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
        }

        @Override
        public int getCurrentTimeMillis() {
            return (int) (playedMillis + (isPlaying() ? SystemClock.elapsedRealtime() - playingSince : 0));
        }

        @Override
        public void release() {
            pause();
        }
    }
}
