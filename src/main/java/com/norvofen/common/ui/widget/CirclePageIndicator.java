/*
 * Draws one dot per page of a ViewPager's adapter and fills the current page's dot. setViewPager
 * wires two listeners: a page-change listener that stores the selected index and redraws, and an
 * adapter observer that re-reads the current item and requests layout, since the dot count sets
 * the width. onMeasure and onDraw take the count from the adapter saved in setViewPager, so an
 * adapter set on the pager later is seen only after another setViewPager call.
 */
package com.norvofen.common.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of a {@link ViewPager}, with the current page's dot filled and the
 * others faint. Follows page changes and changes in the number of pages.
 */
public class CirclePageIndicator extends View {
    private static final int RADIUS_DIPS = 4;
    private static final int GAP_DIPS = 8;
    private static final int SELECTED_COLOR = 0xFFFFFFFF;
    private static final int UNSELECTED_COLOR = 0x80FFFFFF;

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixel sizes set once in init from the display density; at density 2 the radius is 8 px and
     * the gap 16 px.
     */
    private float radius;
    private float gap;

    private ViewPager viewPager;
    /**
     * Kept so the observer is unregistered from the adapter it was registered on, even if the
     * pager has since got another adapter.
     */
    private PagerAdapter observedAdapter;
    /**
     * Index of the filled dot; when it is not below the page count, no dot is filled.
     */
    private int currentPage;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            invalidate();
        }
    };

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // This observer is registered only while viewPager is non-null, because setViewPager
            // unregisters it before switching pagers.
            currentPage = viewPager.getCurrentItem();
            // Layout is requested as well as a redraw because the measured width depends on the
            // page count.
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        super(context);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        radius = RADIUS_DIPS * density;
        gap = GAP_DIPS * density;
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(SELECTED_COLOR);
        unselectedPaint.setStyle(Paint.Style.FILL);
        unselectedPaint.setColor(UNSELECTED_COLOR);
    }

    /**
     * Shows one dot per page of the pager's adapter and follows its current page. The adapter
     * must be set on the pager before this is called.
     */
    public void setViewPager(ViewPager viewPager) {
        // Detaching first means a previous pager no longer drives this view, and passing the same
        // pager again does not register its listeners twice.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
            observedAdapter = null;
        }
        this.viewPager = viewPager;
        // Reset so that a null pager leaves no stale selection.
        currentPage = 0;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
            observedAdapter = viewPager.getAdapter();
            if (observedAdapter != null) {
                observedAdapter.registerDataSetObserver(dataSetObserver);
            }
            currentPage = viewPager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        return observedAdapter == null ? 0 : observedAdapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Example: 3 pages with radius 8 and gap 16 give 3 * 16 + 2 * 16 = 80 px; the ceiling
        // keeps fractional sizes from clipping the last dot.
        int contentWidth = count == 0 ? 0 : (int) Math.ceil(count * 2 * radius + (count - 1) * gap);
        int desiredWidth = getPaddingLeft() + getPaddingRight() + contentWidth;
        int desiredHeight = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * radius);
        // resolveSize lets the parent's exact or at-most limits override the desired size; a
        // narrower result makes the centred row extend equally past both padding edges.
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // The row of dots is centred in the space inside the padding.
        float rowWidth = count * 2 * radius + (count - 1) * gap;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: content width 120 and row width 80 put the first centre at paddingLeft + 20 + 8
        // = 28; each step of 32 then gives 60 and 92.
        float cx = getPaddingLeft() + (contentWidth - rowWidth) / 2f + radius;
        float cy = getPaddingTop() + contentHeight / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(cx, cy, radius, i == currentPage ? selectedPaint : unselectedPaint);
            cx += 2 * radius + gap;
        }
    }
}
