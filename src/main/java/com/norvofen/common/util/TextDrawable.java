package com.norvofen.common.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * A filled circle with text centred on it, such as a letter avatar. Made with
 * builder().beginConfig()...endConfig().buildRound(text, color).
 */
public class TextDrawable extends ShapeDrawable {
    private final Paint mTextPaint;
    private final String mText;
    private final int mWidth;
    private final int mHeight;

    private TextDrawable(Builder builder) {
        super(new OvalShape());
        // The shape's paint fills the circle; the text uses its own paint.
        getPaint().setColor(builder.mColor);
        mText = builder.mText;
        mWidth = builder.mWidth;
        mHeight = builder.mHeight;
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(builder.mTextColor);
        mTextPaint.setTypeface(Typeface.DEFAULT);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        // The text is half the shorter side, centred on both axes.
        mTextPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        // ascent is negative, so this baseline puts the middle of the glyphs on the centre line.
        float y = bounds.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mText, bounds.exactCenterX(), y, mTextPaint);
    }

    /**
     * -1 when no width was configured, so the drawable fills its bounds.
     */
    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    /**
     * Collects the size, text colour, text and fill colour. beginConfig and endConfig only mark
     * the configuration part of the chain.
     */
    public static class Builder {
        /**
         * -1 means no intrinsic size, so the drawable takes whatever bounds it is given.
         */
        private int mWidth = -1;
        private int mHeight = -1;
        private int mTextColor = Color.WHITE;
        private String mText = "";
        private int mColor = Color.GRAY;

        private Builder() {
        }

        public Builder beginConfig() {
            return this;
        }

        /**
         * In px.
         */
        public Builder width(int width) {
            mWidth = width;
            return this;
        }

        /**
         * In px.
         */
        public Builder height(int height) {
            mHeight = height;
            return this;
        }

        public Builder textColor(int color) {
            mTextColor = color;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public TextDrawable buildRound(String text, int color) {
            // Null text is drawn as empty text.
            mText = text == null ? "" : text;
            mColor = color;
            return new TextDrawable(this);
        }
    }
}
