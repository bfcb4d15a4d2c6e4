package com.sellavel;

import android.Manifest;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.norvofen.common.sync.event.KeyValueSyncCompleteEvent;
import com.norvofen.mediaplayer.MusicServiceHost;
import com.squareup.otto.Subscribe;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The application as Robolectric runs it (it takes Test&lt;Application&gt; when there is one): the
 * app's own, with the playback service bound as the system would bind it, so the screens' media
 * browsers connect in every test and in the start. The manifest's install-time permissions are
 * granted, as the system grants them with the app. The Facebook SDK's start-up provider, which
 * Robolectric leaves unmade, is made as the system makes it, with the SDK's work kept off the
 * network.
 */
public class TestUjyaaloApplication extends UjyaaloApplication {
    @Override
    public void onCreate() {
        // Granted before super.onCreate, so the app's own start already holds them.
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK);
        // This executor drops every task, so the SDK's background work never runs.
        FacebookSdk.setExecutor(work -> { });
        // The system makes content providers before Application.onCreate, so the provider is made
        // before super.onCreate too.
        Robolectric.setupContentProvider(FacebookInitProvider.class, getPackageName() + ".FacebookInitProvider");
        FacebookSdk.setCacheDir(getCacheDir());
        super.onCreate();
        // Bound after super.onCreate, once the app's start has run.
        MusicServiceHost.bind(this);
    }

    /**
     * Otto finds subscribers on the registered object's own class alone, so the app's is declared
     * again here, handing on to it.
     */
    @Subscribe
    @Override
    public void onSyncSuccess(KeyValueSyncCompleteEvent event) {
        // Only calls super: the annotation here is what Otto sees.
        super.onSyncSuccess(event);
    }
}
