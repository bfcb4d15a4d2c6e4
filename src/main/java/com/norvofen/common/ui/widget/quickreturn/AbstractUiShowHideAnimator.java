package com.norvofen.common.ui.widget.quickreturn;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Base for animators that move a UI element (toolbar, bottom bar) out of view and back in.
 * Subclasses choose the view properties to animate; this class starts the animation and tracks
 * whether one is running.
 */
public abstract class AbstractUiShowHideAnimator {

    /**
     * The screen edge the element sits at, and leaves through when hidden.
     */
    public enum UiElementLocation {
        TOP, BOTTOM
    }

    /**
     * Duration of both show and hide.
     */
    private static final long DURATION_MS = 200;

    protected final View view;
    protected final UiElementLocation location;
    /**
     * True from prepare until the animator's listener reports the end.
     */
    private boolean animating;

    private final Animator.AnimatorListener animationTracker = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Animator listeners also get onAnimationEnd after a cancel, so the flag clears either
            // way.
            animating = false;
        }
    };

    protected AbstractUiShowHideAnimator(View view, UiElementLocation location) {
        this.view = view;
        this.location = location;
    }

    /**
     * Starts moving the element out of view.
     */
    public Animation hide() {
        ViewPropertyAnimator animator = prepare();
        onHide(animator);
        return new Animation(animator);
    }

    /**
     * Starts moving the element back into view.
     */
    public Animation show() {
        ViewPropertyAnimator animator = prepare();
        onShow(animator);
        return new Animation(animator);
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Sets the end values that take the view out of sight.
     */
    protected abstract void onHide(ViewPropertyAnimator animator);

    /**
     * Sets the end values that bring the view back to its resting place.
     */
    protected abstract void onShow(ViewPropertyAnimator animator);

    private ViewPropertyAnimator prepare() {
        // The animation itself starts on the next frame, so the flag is set now to make calls
        // made in between see it as running.
        animating = true;
        // The listener is set on every start, so the tracker stays the listener of the view's
        // animator.
        return view.animate().setDuration(DURATION_MS).setListener(animationTracker);
    }

    /**
     * A started show or hide animation. {@link ViewPropertyAnimator} names its end callback
     * withEndAction; this wrapper offers it as setEndAction.
     */
    public static class Animation {
        private final ViewPropertyAnimator animator;

        Animation(ViewPropertyAnimator animator) {
            this.animator = animator;
        }

        /**
         * Runs the action once the animation ends normally; it is not run if it is cancelled.
         */
        public Animation setEndAction(Runnable action) {
            animator.withEndAction(action);
            return this;
        }
    }
}
