package com.norvofen.common.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts equal spacing around the items of a grid with a fixed number of columns, including the
 * outer edges, so every column ends up the same width.
 */
public class ItemDecoratorGrid extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int spanCount;

    /**
     * @param spacing   space in pixels between items and around the grid
     * @param spanCount number of columns, which must match the layout manager's span count
     */
    public ItemDecoratorGrid(int spacing, int spanCount) {
        this.spacing = spacing;
        // Clamped to at least 1 so the modulo and divisions below never divide by zero.
        this.spanCount = Math.max(1, spanCount);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // This assumes every item spans exactly one column.
        int column = position % spanCount;
        // Each column gives up the same total width: spacing * (spanCount + 1) / spanCount.
        outRect.left = spacing - column * spacing / spanCount;
        // With spacing 12 and 3 columns, the columns get 12/4, 8/8 and 4/12 left/right, 16 each.
        // When spacing is not divisible by spanCount, integer division can leave columns 1 px
        // apart.
        outRect.right = (column + 1) * spacing / spanCount;
        // Only the first row gets top space. Every item gets bottom space, so rows are one spacing
        // apart.
        outRect.top = position < spanCount ? spacing : 0;
        outRect.bottom = spacing;
    }
}
