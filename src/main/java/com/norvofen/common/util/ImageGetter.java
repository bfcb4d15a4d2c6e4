package com.norvofen.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the inline images of an HTML text with Picasso. Each image starts empty and is filled in,
 * at the text view's width, when it arrives; the header image, shown elsewhere, is left out.
 */
public class ImageGetter implements Html.ImageGetter {
    private final TextView mTextView;
    private final Context mContext;
    private final Picasso mPicasso;
    private final String mHeaderImageUrl;
    private final List<Bitmap> mBitmaps = new ArrayList<>();
    // Picasso holds targets weakly, so they are kept here until they are done.
    private final List<Target> mTargets = new ArrayList<>();

    public ImageGetter(TextView textView, Context context, Picasso picasso, String headerImageUrl) {
        mTextView = textView;
        mContext = context;
        mPicasso = picasso;
        mHeaderImageUrl = headerImageUrl;
    }

    @Override
    public Drawable getDrawable(String source) {
        // Level 0 has no drawable, so nothing is drawn until the image is added at level 1.
        final LevelListDrawable drawable = new LevelListDrawable();
        // Null and header images stay empty with zero bounds, so they take no space in the text.
        if (source == null || source.equals(mHeaderImageUrl)) {
            return drawable;
        }
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Kept so recycleBitmap can free it.
                mBitmaps.add(bitmap);
                BitmapDrawable image = new BitmapDrawable(mContext.getResources(), bitmap);
                // Falls back to the bitmap's own width while the text view has not been measured.
                int width = mTextView.getWidth() > 0 ? mTextView.getWidth() : bitmap.getWidth();
                // Keeps the aspect ratio: an 800x600 bitmap at width 400 gets height 300. The max
                // guards against a zero width.
                int height = bitmap.getHeight() * width / Math.max(1, bitmap.getWidth());
                drawable.addLevel(1, 1, image);
                drawable.setBounds(0, 0, width, height);
                drawable.setLevel(1);
                // Setting the text again makes the view measure the image's new size.
                mTextView.setText(mTextView.getText());
                mTargets.remove(this);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                mTargets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        mTargets.add(target);
        mPicasso.load(source).into(target);
        return drawable;
    }

    /**
     * Call only once the text is no longer shown, because its drawables still draw these bitmaps.
     * Clearing the targets also lets pending loads be dropped.
     */
    public void recycleBitmap() {
        for (Bitmap bitmap : mBitmaps) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        mBitmaps.clear();
        mTargets.clear();
    }
}
