package com.norvofen.mediaplayer;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.media.MediaBrowserServiceCompat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the playback service, which Robolectric leaves out: {@link #bind} creates
 * the service and hands its binder to the media browsers that bind it (the test application does
 * this at every start); with the two shadows below
 * registered (@Config(shadows = ...)), media commands reach its session and controllers read its
 * metadata, as through the session binder on a device.
 */
public class MusicServiceHost {
    static MediaSessionCompat session;

    public static MusicService bind(Application app) {
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        session = ReflectionHelpers.getField(service, "mSession");
        return service;
    }

    static boolean isServiceSession(MediaSession.Token token) {
        return session != null && ((MediaSession) session.getMediaSession()).getSessionToken().equals(token);
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject
        private MediaController.TransportControls realControls;

        private void send(String method, Class<?>[] types, Object... args) {
            MediaController controller = ReflectionHelpers.getField(realControls, "this$0");
            if (!isServiceSession(controller.getSessionToken())) {
                return;
            }
            Object callbacks = ReflectionHelpers.getField(session.getMediaSession(), "mCbStub");
            Object[] all = new Object[args.length + 3];
            Class<?>[] allTypes = new Class<?>[types.length + 3];
            all[0] = RuntimeEnvironment.getApplication().getPackageName();
            all[1] = Process.myPid();
            all[2] = Process.myUid();
            allTypes[0] = String.class;
            allTypes[1] = int.class;
            allTypes[2] = int.class;
            System.arraycopy(args, 0, all, 3, args.length);
            System.arraycopy(types, 0, allTypes, 3, types.length);
            try {
                callbacks.getClass().getMethod(method, allTypes).invoke(callbacks, all);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }

        @Implementation
        protected void play() {
            send("onPlay", new Class<?>[0]);
        }

        @Implementation
        protected void pause() {
            send("onPause", new Class<?>[0]);
        }

        @Implementation
        protected void stop() {
            send("onStop", new Class<?>[0]);
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            send("onPlayFromMediaId", new Class<?>[]{String.class, Bundle.class}, mediaId, extras);
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        private MediaController realController;

        @Implementation
        @Override
        protected MediaMetadata getMetadata() {
            if (isServiceSession(realController.getSessionToken())) {
                MediaMetadataCompat metadata = ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mImpl"), "mMetadata");
                return metadata == null ? null : (MediaMetadata) metadata.getMediaMetadata();
            }
            return super.getMetadata();
        }
    }
}
