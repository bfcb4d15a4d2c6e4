/*
 * Connects test media browsers to a real MusicService instance. bind builds the service, registers
 * its binder for any bind to that component, and keeps the service's session in a static field.
 * The two shadows send transport commands and metadata reads to that session, but only when the
 * controller's token matches it. Controllers for any other session get a callback that does
 * nothing, or the parent shadow's metadata.
 */
package com.norvofen.mediaplayer;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.media.MediaBrowserServiceCompat;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The system's part for the playback service, which Robolectric leaves out: {@link #bind} creates
 * the service and hands its binder to the media browsers that bind it (the test application does
 * it at start); with the two shadows below registered, commands reach its session and controllers
 * read its metadata, as through the session binder on a device.
 */
public class MusicServiceHost {
    /**
     * Set by bind; until then it is null and isServiceSession returns false for every token.
     */
    static MediaSessionCompat session;

    public static void bind(Application app) {
        // onBind with the browser service interface action returns the binder that Robolectric
        // then hands to every bind for this component.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        // The session is read from the service's mSession field by reflection.
        session = ReflectionHelpers.getField(service, "mSession");
    }

    static boolean isServiceSession(MediaSession.Token token) {
        return session != null && ((MediaSession) session.getMediaSession()).getSessionToken().equals(token);
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject
        private MediaController.TransportControls realControls;

        private MediaSession.Callback callback() {
            // this$0 is the reference the compiler gives an inner-class instance to its enclosing
            // object, here the MediaController that owns these controls.
            MediaController controller = ReflectionHelpers.getField(realControls, "this$0");
            if (!isServiceSession(controller.getSessionToken())) {
                // Commands meant for other sessions go to an empty callback and are dropped.
                return new MediaSession.Callback() {
                };
            }
            // Two reflective reads of fields named mCallback reach the session's inner callback,
            // which the methods below call directly on the calling thread.
            return ReflectionHelpers.getField(ReflectionHelpers.getField(session.getMediaSession(), "mCallback"), "mCallback");
        }

        @Implementation
        protected void play() {
            callback().onPlay();
        }

        @Implementation
        protected void pause() {
            callback().onPause();
        }

        @Implementation
        protected void stop() {
            callback().onStop();
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            callback().onPlayFromMediaId(mediaId, extras);
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        private MediaController realController;

        @Implementation
        @Override
        protected MediaMetadata getMetadata() {
            if (!isServiceSession(realController.getSessionToken())) {
                return super.getMetadata();
            }
            // Metadata is read from the compat session's implementation; null means none has been
            // set, and anything else is converted to the framework MediaMetadata.
            MediaMetadataCompat metadata = ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mImpl"), "mMetadata");
            return metadata == null ? null : (MediaMetadata) metadata.getMediaMetadata();
        }
    }
}
