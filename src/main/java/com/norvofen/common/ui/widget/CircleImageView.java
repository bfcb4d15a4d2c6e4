/*
 * Draws the current drawable clipped to a circle centred in the content area inside the padding.
 * It paints a circle with a BitmapShader instead of drawing the bitmap itself. onDraw gets a
 * bitmap from toBitmap and builds the shader in updateShader only when the drawable or the content
 * size differs from the cached values. The shared paint, the matrix and the three cache fields
 * carry that state from one draw to the next.
 */
package com.norvofen.common.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that draws its image centre-cropped into a circle filling the space inside its
 * padding. Drawables that are not bitmaps are rendered to a bitmap first.
 */
public class CircleImageView extends AppCompatImageView {
    /**
     * Carries the current shader, and its anti-alias flag smooths the circle's edge; it has no
     * shader until updateShader first runs.
     */
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every rebuild; setScale replaces the whole matrix, so nothing from the previous
     * shader carries over.
     */
    private final Matrix shaderMatrix = new Matrix();

    // The shader is rebuilt only when the drawable or the view size changes.
    private Drawable shaderDrawable;
    private int shaderWidth;
    private int shaderHeight;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Padding is left out of the content size; when padding fills the view this is zero or
        // negative and nothing is drawn.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        // The drawable is compared by reference, so setting the same drawable instance again
        // reuses the existing shader.
        if (drawable != shaderDrawable || width != shaderWidth || height != shaderHeight) {
            Bitmap bitmap = toBitmap(drawable, width, height);
            if (bitmap == null) {
                return;
            }
            updateShader(bitmap, width, height);
            // The cache is recorded only after the shader is built.
            shaderDrawable = drawable;
            shaderWidth = width;
            shaderHeight = height;
        }
        // Example: a 200x100 content box gives radius 50 centred at (paddingLeft + 100, paddingTop
        // + 50), so the circle fits the shorter side.
        float radius = Math.min(width, height) / 2f;
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, bitmapPaint);
    }

    private void updateShader(Bitmap bitmap, int width, int height) {
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Centre crop: scale so the bitmap covers the content box, then centre it.
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        // Example: a 100x50 bitmap in a 200x200 box gives scale max(2, 4) = 4, so it becomes
        // 400x200, dx = paddingLeft - 100 and dy = paddingTop, which centres it and crops the
        // sides; the shader maps into view coordinates, so the padding is added here.
        float dx = getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f;
        float dy = getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f;
        // Scaling is set first and the translation is applied after it, so dx and dy are in view
        // pixels rather than bitmap pixels.
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(dx, dy);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
    }

    private static Bitmap toBitmap(Drawable drawable, int width, int height) {
        // A BitmapDrawable whose bitmap is null falls through and is rendered like any other
        // drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size (colours, shapes) are drawn at the view's size.
        int bitmapWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int bitmapHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        // ARGB_8888 keeps transparency, so areas the drawable leaves empty stay clear inside the
        // circle.
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable's bounds are saved and put back because the ImageView lays the same
        // drawable out with its own bounds.
        Rect oldBounds = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return bitmap;
    }
}
