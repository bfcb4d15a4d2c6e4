package com.norvofen.common.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a single-column feed: a side margin on the left and right of every item and a gap
 * between consecutive items.
 */
public class FeedRecyclerItemDecoration extends RecyclerView.ItemDecoration {
    private final int sideSpacing;
    private final int itemSpacing;

    /**
     * @param sideSpacing left and right margin of each item, in pixels
     * @param itemSpacing gap between two consecutive items, in pixels
     */
    public FeedRecyclerItemDecoration(int sideSpacing, int itemSpacing) {
        this.sideSpacing = sideSpacing;
        this.itemSpacing = itemSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.left = sideSpacing;
        outRect.right = sideSpacing;
        // Only items after the first get a gap above, so the list has no extra space at its top or
        // bottom. NO_POSITION (-1), for example during a removal, also gets 0.
        outRect.top = position > 0 ? itemSpacing : 0;
        outRect.bottom = 0;
    }
}
