/*
 * Supplies a MediaContentProvider, leaving the choice of implementation to each factory.
 */
package com.norvofen.mediaplayer.model;

public interface MediaContentProviderFactory {
    MediaContentProvider getMediaContentProvider();
}
