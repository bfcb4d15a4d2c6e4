package com.norvofen.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.norvofen.common.HamroApplication;
import com.squareup.pollexor.Thumbor;
import com.squareup.pollexor.ThumborUrlBuilder;

/**
 * Builds WEBP image URLs resized by the app's Thumbor server. A size of 0 leaves that side to
 * follow the aspect ratio; with both 0 the image is not resized.
 */
public class ImageURLGenerator {
    private static final String THUMBOR_SERVER = "http://203.0.113.10:8888/";

    /**
     * Width and height are in dp. Returns "" for a null or empty url.
     */
    public static String getImageURL(String url, int width, int height) {
        Context context = HamroApplication.getAppContext();
        // Sizes are converted from dp to pixels before the URL is built.
        return getImageURLWithPxValue(url, UIUtils.dpToPx(context, width), UIUtils.dpToPx(context, height));
    }

    /**
     * Width and height are in pixels. Returns "" for a null or empty url.
     */
    public static String getImageURLWithPxValue(String url, int widthPx, int heightPx) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // The server address goes through AppConfig.url, so the server setting redirects images
        // too.
        ThumborUrlBuilder builder = Thumbor.create(AppConfig.url(THUMBOR_SERVER)).buildImage(url);
        // Negative sizes count as 0, meaning that side is not fixed.
        int width = Math.max(0, widthPx);
        int height = Math.max(0, heightPx);
        // Thumbor rejects a resize to 0x0, and smart cropping needs a resize.
        if (width > 0 || height > 0) {
            builder.resize(width, height);
            builder.smart();
        }
        // WEBP is requested whether or not the image is resized.
        builder.filter(ThumborUrlBuilder.format(ThumborUrlBuilder.ImageFormat.WEBP));
        return builder.toUrl();
    }
}
