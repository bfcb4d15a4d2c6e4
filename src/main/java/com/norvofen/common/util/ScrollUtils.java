package com.norvofen.common.util;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Helpers for views that change with scrolling: toolbar colour fading and waiting for layout.
 */
public class ScrollUtils {

    /**
     * baseColor with its alpha replaced by alpha, which is clamped to 0..1.
     */
    public static int getColorWithAlpha(float alpha, int baseColor) {
        // Example: alpha 0.5 gives 127 (0x7f). Values outside 0..1 clamp to 0 or 255.
        int a = Math.min(255, Math.max(0, (int) (alpha * 255)));
        // The base colour's own alpha is dropped.
        return (a << 24) | (baseColor & 0x00ffffff);
    }

    /**
     * Runs runnable once, after the next global layout of view.
     */
    public static void addOnGlobalLayoutListener(final View view, final Runnable runnable) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed before running, so the runnable runs once even if it causes another
                // layout.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                runnable.run();
            }
        });
    }
}
