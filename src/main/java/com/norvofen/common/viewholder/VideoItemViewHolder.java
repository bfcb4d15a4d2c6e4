/*
 * Fills a video row with title and description text, plus a thumbnail fetched through a Thumbor
 * URL resized to 120x67 dp with smart cropping and WebP output. Watched videos also get a
 * grayscale filter and a visible overlay. The holder must be rendered through render(Context,
 * Video) so that the context is set. A video without a thumbnail leaves the image invisible.
 */
package com.norvofen.common.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvofen.common.R;
import com.norvofen.common.util.AppConfig;
import com.norvofen.common.util.LogUtils;
import com.norvofen.common.util.UIUtils;
import com.norvofen.common.video.model.Video;
import com.squareup.picasso.Picasso;
import com.squareup.pollexor.Thumbor;
import com.squareup.pollexor.ThumborUrlBuilder;

import java.security.InvalidParameterException;

/**
 * Binds with video_list_item.xml
 */
public class VideoItemViewHolder extends GenericViewHolder<Video> {

    protected TextView title;
    protected TextView desc;
    protected ImageView image;
    protected View overlay;
    protected TextView label;

    public VideoItemViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.title);
        desc = view.findViewById(R.id.desc);
        image = view.findViewById(R.id.image);
        overlay = view.findViewById(R.id.overlay);
        label = view.findViewById(R.id.label);

        if (title == null || desc == null || image == null || overlay == null || label == null) {
            throw new RuntimeException("Binds only with video_list_item.xml");
        }
    }

    @Override
    public void render(Video model) {
        // Calling render(Video) directly, without the Context overload, leaves the context null,
        // and the dp conversion and the Picasso load below both need it.
        if(getContext() == null) {
            throw new InvalidParameterException("Usage: VideoItemViewHolder.render(Context, Video)");
        }

        title.setText(model.getTitle());
        desc.setText(model.getDescription());

        String thumb = model.getThumbnail();

        // 120x67 dp is the thumbnail box whose pixel size is requested from Thumbor.
        int w = UIUtils.convertDpToPixel(120, getContext());
        int h = UIUtils.convertDpToPixel(67, getContext());


        //Build thumborUrl
        Thumbor thumbor = Thumbor.create(AppConfig.url("http://203.0.113.10:8888/"));
        ThumborUrlBuilder  thumborUrlBuilder = null;

        // A null or empty thumbnail leaves the builder null, and every later branch treats that as
        // no image.
        if(!TextUtils.isEmpty(thumb)){
            thumborUrlBuilder = thumbor.buildImage(thumb);

            // Resize it to desired w and h. Apply changes if any
            thumborUrlBuilder.resize(w, h);

            thumborUrlBuilder.smart();
        }

        // Watched videos get WebP plus grayscale in a single filter call, while the unwatched
        // branch sets only the WebP format.
        if(model.isWatched()) {
            if(thumborUrlBuilder != null) {
                thumborUrlBuilder.filter(new String[]{ThumborUrlBuilder.format(ThumborUrlBuilder.ImageFormat.WEBP), ThumborUrlBuilder.grayscale()});
            }
            overlay.setVisibility(View.VISIBLE);

        } else {
            overlay.setVisibility(View.GONE);
            if(thumborUrlBuilder != null) {
                thumborUrlBuilder.filter(ThumborUrlBuilder.format(ThumborUrlBuilder.ImageFormat.WEBP));
            }
        }

        // Logs the built URL next to the raw thumbnail, or null when no URL was built.
        LogUtils.LOGD("VH", "URL " + (thumborUrlBuilder != null ? thumborUrlBuilder.toUrl() : null) + "    -  " + model.getThumbnail());

        if(thumborUrlBuilder != null) {
            Picasso.with(getContext())
                    .load(thumborUrlBuilder.toUrl())
                    .into(image);
            image.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the image's space, so rows without a thumbnail keep
            // the same layout.
            image.setVisibility(View.INVISIBLE);
        }

    }
}
