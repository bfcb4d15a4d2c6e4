package com.norvofen.common.ui.widget.quickreturn;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener for a RecyclerView that hints when a quick-return view (such as a toolbar)
 * should be shown or hidden. The decision logic is shared with {@link ListViewQuickReturnHinter}.
 */
public class RecyclerViewQuickReturnHinter extends RecyclerView.OnScrollListener {
    /**
     * All show and hide decisions are made by this delegate; this class only adapts it to
     * RecyclerView's listener type.
     */
    private final ListViewQuickReturnHinter hinter;

    /**
     * @param longScrollSlop  a single scroll longer than this, in pixels, shows or hides at once
     * @param smallScrollSlop a downward scroll longer than this, in pixels, hides
     * @param listener        receives the visibility hints
     */
    public RecyclerViewQuickReturnHinter(int longScrollSlop, int smallScrollSlop, QuickReturnListener listener) {
        hinter = new ListViewQuickReturnHinter(longScrollSlop, smallScrollSlop, listener);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        hinter.onScrolled(recyclerView, dx, dy);
    }
}
