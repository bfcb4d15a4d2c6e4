package com.norvofen.mediaplayer;

import android.graphics.Bitmap;

/**
 * Album art of the tracks the player shows; {@link AlbumArtLoader} fetches it.
 */
public class AlbumArtCache {
    /**
     * Told when the art of artUrl is fetched, at full size and as an icon.
     */
    public interface FetchListener {
        /**
         * artUrl tells the listener which fetch the two images belong to.
         */
        void onFetched(String artUrl, Bitmap bigImage, Bitmap iconImage);
    }
}
