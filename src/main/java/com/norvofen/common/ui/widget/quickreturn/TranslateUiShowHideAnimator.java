package com.norvofen.common.ui.widget.quickreturn;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Hides a view by sliding it off screen through its edge (up for TOP, down for BOTTOM) by its own
 * height, and shows it by sliding it back to its laid-out position.
 */
public class TranslateUiShowHideAnimator extends AbstractUiShowHideAnimator {

    public TranslateUiShowHideAnimator(View view, UiElementLocation location) {
        super(view, location);
    }

    @Override
    protected void onHide(ViewPropertyAnimator animator) {
        // Height is read when hiding starts; a view not yet laid out has height 0 and does not
        // move.
        int height = view.getHeight();
        animator.translationY(location == UiElementLocation.TOP ? -height : height);
    }

    @Override
    protected void onShow(ViewPropertyAnimator animator) {
        // Zero is the laid-out position for both edges.
        animator.translationY(0);
    }
}
