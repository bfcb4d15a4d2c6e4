/*
 * A ScrollView that passes each scroll change to its registered callbacks as the change since the
 * previous position, not as absolute offsets.
 */
package com.norvofen.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ScrollView that tells its callbacks whenever it scrolls.
 */
public class ObservableScrollView extends ScrollView {
    private final List<Callbacks> mCallbacks = new ArrayList<>();

    public interface Callbacks {
        void onScrollChanged(int deltaX, int deltaY);
    }

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (Callbacks c : mCallbacks) {
            // Example: scrolling from y 100 to 140 reports deltaY 40, and scrolling back up
            // reports a negative value; callbacks run in the order they were added.
            c.onScrollChanged(l - oldl, t - oldt);
        }
    }

    public void addCallbacks(Callbacks listener) {
        // A listener already in the list by equals is not added again.
        if (!mCallbacks.contains(listener)) {
            mCallbacks.add(listener);
        }
    }
}
