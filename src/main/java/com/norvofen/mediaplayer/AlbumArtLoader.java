/*
 * Loads album art through Picasso at 320x320 in RGB_565 and acts as its own Picasso target. On
 * success it copies the bitmap and scales a 128x128 icon on a shared background pool. It then
 * posts the listener callback to the main thread with the URL as passed in, the copy and the icon.
 * loadImage must run before any callback, since it sets the listener and URL that the callback
 * reads.
 */
package com.norvofen.mediaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.norvofen.common.util.ImageURLGenerator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AlbumArtLoader implements Target {
    AlbumArtCache.FetchListener mListener;
    String mImageURL;
    /**
     * One cached thread pool, shared by all loaders, does the copy-and-scale work off the main
     * thread.
     */
    private static Executor sExecutor = Executors.newCachedThreadPool();
    private Executor main_thread_executor = new MainThreadExecutor();

    static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable r) {
            handler.post(r);
        }
    }


    public void loadImage(Context context, String imageURL, AlbumArtCache.FetchListener listener) {
        mListener = listener;
        mImageURL = imageURL;
        String url = ImageURLGenerator.getImageURL(mImageURL, 320, 320);
        RequestCreator creator = Picasso.with(context).load(url);
        creator.config(Bitmap.Config.RGB_565);
        creator.into(this);
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // The copy keeps the source config and is immutable because the flag is false.
                final Bitmap bitmapCopy = bitmap.copy(bitmap.getConfig(), false);
                final Bitmap icon = Bitmap.createScaledBitmap(
                        bitmapCopy, 128, 128, false);
                main_thread_executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onFetched(mImageURL, bitmapCopy, icon);
                    }
                });
            }
        });
    }

    /**
     * Failures are dropped, so the listener is not called when a load fails.
     */
    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }
}
