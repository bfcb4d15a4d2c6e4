/*
 * Turns scroll events into show or hide hints for a quick-return view and passes them to a
 * QuickReturnListener. onScroll serves an AbsListView, which only reports item indices, so it
 * feeds onMainContentScrolled with extreme placeholder positions and deltas. That method clamps
 * each delta and adds it to a signal kept across calls. onScrolled serves a RecyclerView and
 * checks pixel deltas against the two slop thresholds without keeping any state.
 */
package com.norvofen.common.ui.widget.quickreturn;

import android.view.View;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

public class ListViewQuickReturnHinter implements AbsListView.OnScrollListener {

    /**
     * An onScroll first visible index above this count is treated as being past the top of the
     * content.
     */
    static final int ITEMS_THRESHOLD = 2;
    private final int longScrollSlop;
    private final int smallScrollSlop;
    private final QuickReturnListener listener;
    private int mActionBarAutoHideMinY = 0;
    private int mActionBarAutoHideSensivity = 0;
    /**
     * Running sum of clamped deltas in one direction; a negative value means upward scrolling.
     */
    private int mActionBarAutoHideSignal = 0;
    int lastFvi = 0;

    public ListViewQuickReturnHinter(int longScrollSlop, int smallScrollSlop, QuickReturnListener listener) {
        this.longScrollSlop = longScrollSlop;
        this.smallScrollSlop = smallScrollSlop;
        mActionBarAutoHideMinY = longScrollSlop;
        mActionBarAutoHideSensivity = smallScrollSlop;
        this.listener = listener;
    }

    private boolean hasScrolledALot(int distance) {
        return distance > longScrollSlop;
    }

    private boolean hasScrolledDownEnoughToHide(int dy) {
        return dy > smallScrollSlop;
    }

    private boolean isScrollingUp(int dy) {
        return dy < 0;
    }

    private boolean isShowingFirstItem(RecyclerView recyclerView) {
        View topChild = recyclerView.getChildAt(0);
        if (null == topChild) {
            return false;
        }
        return recyclerView.getChildPosition(topChild) == 0;
    }

    protected void onMainContentScrolled(int currentY, int deltaY) {

        int correctedDelta;
        // Clamps the delta to plus or minus the sensitivity, so one event, even the MIN_VALUE or
        // MAX_VALUE sent by onScroll, moves the signal by at most one step.
        if (deltaY > mActionBarAutoHideSensivity) {
            correctedDelta = mActionBarAutoHideSensivity;
        } else if (deltaY < -mActionBarAutoHideSensivity) {
            correctedDelta = -mActionBarAutoHideSensivity;
        } else {
            correctedDelta = deltaY;
        }

        // A change of direction restarts the accumulated signal
        float direction = Math.signum(correctedDelta) * Math.signum(mActionBarAutoHideSignal);
        if (direction < 0) {
            mActionBarAutoHideSignal = correctedDelta;
        } else {
            mActionBarAutoHideSignal += correctedDelta;
        }

        boolean toolbarIsShowing;
        if (currentY < mActionBarAutoHideMinY) {
            // Near the top of the content, always show it.
            toolbarIsShowing = true;
        } else {
            // Show once enough upward scrolling has accumulated.
            toolbarIsShowing = mActionBarAutoHideSignal <= -mActionBarAutoHideSensivity;
        }
        listener.onQuickReturnVisibilityChangeHint(toolbarIsShowing);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The position is 0 for first visible indices 0 to ITEMS_THRESHOLD and MAX_VALUE beyond
        // that; for example, index 3 gives MAX_VALUE.
        final int currentY = firstVisibleItem > ITEMS_THRESHOLD ? Integer.MAX_VALUE : 0;
        // Moving back to an earlier item gives MIN_VALUE (upward), moving to a later item gives
        // MAX_VALUE (downward), and staying on the same item gives 0.
        final int deltaY = lastFvi - firstVisibleItem > 0 ? Integer.MIN_VALUE :
                lastFvi == firstVisibleItem ? 0 : Integer.MAX_VALUE;
        onMainContentScrolled(currentY, deltaY);

        lastFvi = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    public void onScrolled(RecyclerView recyclerView, int dx, int scrollY) {
        int distance = Math.abs(scrollY);
        boolean isScrollingUp = isScrollingUp(scrollY);
        // While the first item is on screen, the view is only ever shown, and only on an upward
        // scroll; a downward scroll there sends no hint.
        if (isShowingFirstItem(recyclerView)) {
            if (isScrollingUp) {
                listener.onQuickReturnVisibilityChangeHint(true);
            }
            return;
        }

        // A move larger than longScrollSlop follows its direction; for example, a slop of 50 and a
        // scrollY of -80 show the view. Otherwise only a downward move beyond smallScrollSlop
        // hides the view.
        if (hasScrolledALot(distance)) {
            listener.onQuickReturnVisibilityChangeHint(isScrollingUp);
        } else if (hasScrolledDownEnoughToHide(scrollY)) {
            listener.onQuickReturnVisibilityChangeHint(false);
        }
    }
}
