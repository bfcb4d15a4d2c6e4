package com.sellavel;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.norvofen.mediaplayer.MusicServiceHost;

import org.robolectric.Robolectric;

/**
 * The application as Robolectric runs it (it takes Test&lt;Application&gt; when there is one): the
 * app's own, with the playback service bound as the system would bind it, so the screens' media
 * browsers connect in every test and in the start. The Facebook SDK's start-up provider, which
 * Robolectric leaves unmade, is made as the system makes it, with the SDK's work kept off the
 * network.
 */
public class TestUjyaaloApplication extends UjyaaloApplication {
    @Override
    public void onCreate() {
        FacebookSdk.setExecutor(work -> { });
        Robolectric.setupContentProvider(FacebookInitProvider.class, getPackageName() + ".FacebookInitProvider");
        FacebookSdk.setCacheDir(getCacheDir());
        super.onCreate();
        MusicServiceHost.bind(this);
    }
}
