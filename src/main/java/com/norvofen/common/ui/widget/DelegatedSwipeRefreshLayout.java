package com.norvofen.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout that asks a {@link ViewDelegate} whether a pull may start a refresh, for
 * content that is not its direct scrolling child (for example a list inside a fragment).
 */
public class DelegatedSwipeRefreshLayout extends SwipeRefreshLayout {
    private ViewDelegate viewDelegate;

    public DelegatedSwipeRefreshLayout(Context context) {
        super(context);
    }

    public DelegatedSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewDelegate(ViewDelegate viewDelegate) {
        this.viewDelegate = viewDelegate;
    }

    @Override
    public boolean canChildScrollUp() {
        if (viewDelegate != null) {
            // Returning true blocks the refresh gesture, so a delegate that is ready for a pull
            // must report false. Without a delegate the default check of the direct child applies.
            return !viewDelegate.isReadyForPull();
        }
        return super.canChildScrollUp();
    }
}
