package com.sellavel;

import com.norvofen.mediaplayer.MusicServiceHost;

/**
 * The application as Robolectric runs it (it takes Test&lt;Application&gt; when there is one): the
 * app's own, with the playback service bound as the system would bind it, so the screens' media
 * browsers connect in every test and in the start.
 */
public class TestUjyaaloApplication extends UjyaaloApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        MusicServiceHost.bind(this);
    }
}
