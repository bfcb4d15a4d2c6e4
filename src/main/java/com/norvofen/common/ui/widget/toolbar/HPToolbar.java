/*
 * Toolbar that slides itself out at the top and back in, keeping a showing flag in step with its
 * visibility. hide() and show() each start a slide through the one TranslateUiShowHideAnimator
 * built in init(). Both calls are ignored while a slide is running or when the toolbar is already
 * in the requested state.
 */
package com.norvofen.common.ui.widget.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.norvofen.common.ui.widget.quickreturn.AbstractUiShowHideAnimator;
import com.norvofen.common.ui.widget.quickreturn.TranslateUiShowHideAnimator;

/**
 * Toolbar that can slide out of view at the top and slide back in.
 */

public class HPToolbar extends Toolbar {
    private TranslateUiShowHideAnimator showHideAnimator;
    /**
     * True while visibility is VISIBLE. It stays true through a hide slide and turns false only
     * when the end action sets INVISIBLE; GONE also counts as not showing.
     */
    private boolean showing;

    public HPToolbar(Context context) {
        super(context);
        init();
    }

    public HPToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HPToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        showHideAnimator = new TranslateUiShowHideAnimator(this, AbstractUiShowHideAnimator.UiElementLocation.TOP);
        showing = true;
    }

    public void hide() {
        // The isAnimating check stops a second hide from starting mid-slide while showing is still
        // true.
        if (showing && !isAnimating()) {

            showHideAnimator.hide().setEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    public boolean isAnimating() {
        return showHideAnimator.isAnimating();
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        showing = visibility == View.VISIBLE;
    }

    public void show() {
        if (!showing && !isAnimating()) {
            // The toolbar is made visible before the slide starts so it can be seen as it moves
            // in, and showing becomes true at once.
            setVisibility(View.VISIBLE);
            showHideAnimator.show();
        }
    }
}
