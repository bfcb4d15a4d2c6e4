package com.norvofen.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Horizontally scrolling row of tabs for a {@link ViewPager}, one per page, titled from
 * {@link PagerAdapter#getPageTitle(int)}. Clicking a tab selects its page, and a coloured strip
 * under the selected tab follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_PADDING_DIPS = 16;
    private static final int TAB_TEXT_SIZE_SP = 12;

    private final int titleOffset;
    private final SlidingTabStrip tabStrip;

    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private boolean distributeEvenly;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
    private final ViewPager.OnPageChangeListener internalPageChangeListener = new InternalViewPagerListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width when its tabs are narrower than the view.
        setFillViewport(true);
        // Converted once to pixels; for example, 24 dips at density 2 is 48 px.
        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        tabStrip = new SlidingTabStrip(context);
        // The strip is the single child a HorizontalScrollView allows. All tabs go inside it.
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Uses the given layout for each tab; textViewId is the TextView in it that shows the title.
     * Must be called before {@link #setViewPager(ViewPager)}.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * Colours of the selected tab's strip, used in turn by page position. A single colour applies
     * to every tab.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * When true the tabs share the width equally instead of each taking its own width. Must be
     * called before {@link #setViewPager(ViewPager)}.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Page change events from the pager are passed on to this listener; set it here rather than on
     * the ViewPager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    /**
     * Builds one tab per page of the pager's current adapter and follows its page changes.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(internalPageChangeListener);
        }
        // Old tabs are cleared even when the new pager is null.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(internalPageChangeListener);
            // Tabs reflect the adapter's page count at this moment. Later changes to the count
            // need another setViewPager.
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        final OnClickListener tabClickListener = new TabClickListener();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView tabTitleView;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                // If textViewId is not found in the layout, tabTitleView is null and the tab shows
                // no title.
                tabTitleView = tabView.findViewById(tabViewTextViewId);
            } else {
                tabTitleView = createDefaultTabView(getContext());
                tabView = tabTitleView;
            }
            if (distributeEvenly) {
                // The cast holds because tabs are inflated with tabStrip as the parent or built
                // with LinearLayout params. A width of 0 with equal weights shares the width
                // equally.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
            }
            tabView.setOnClickListener(tabClickListener);
            tabView.setSelected(i == viewPager.getCurrentItem());
            tabStrip.addView(tabView);
        }
        // Places the indicator under the current tab before any page event arrives.
        tabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0f);
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        int padding = (int) (TAB_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Tab positions are only known after layout, so the scroll to the current tab is done
            // again on attach.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls so the tab being moved to stays in view, a little in from the left edge.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // For example, a tab at left 300 with a 48 px titleOffset scrolls to 252. The first
            // tab at rest is not offset, so it stays flush with the left edge.
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= titleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            tabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // The fraction of the current tab's width already passed; a 200 px tab at offset 0.25
            // adds 50 px, so scrolling moves smoothly toward the next tab.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);

            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Kept for onPageSelected, which moves the strip itself only when no drag is in
            // progress.
            scrollState = state;
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A page picked without dragging (a tab click or setCurrentItem) may not report the
            // scroll, so the strip is moved here directly.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Only the tab of the selected page keeps the selected state.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    // Tabs are matched by view identity. A click on a view that is no longer in
                    // the strip does nothing.
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * The row of tab views; draws the selected tab's indicator along its bottom edge.
     */
    private static class SlidingTabStrip extends LinearLayout {
        private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
        private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33B5E5;

        private final int selectedIndicatorThickness;
        private final Paint selectedIndicatorPaint = new Paint();
        private int[] indicatorColors = {DEFAULT_SELECTED_INDICATOR_COLOR};

        private int selectedPosition;
        private float selectionOffset;

        SlidingTabStrip(Context context) {
            super(context);
            // Without this, a LinearLayout with no background skips onDraw and the indicator is
            // never drawn.
            setWillNotDraw(false);
            selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS
                    * getResources().getDisplayMetrics().density);
        }

        void setSelectedIndicatorColors(int... colors) {
            if (colors != null && colors.length > 0) {
                // A null or empty array keeps the previous colours. The array is stored as given,
                // not copied.
                indicatorColors = colors;
            }
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int childCount = getChildCount();
            // selectedPosition can point past the tabs after they are rebuilt, so drawing is
            // skipped then.
            if (childCount == 0 || selectedPosition < 0 || selectedPosition >= childCount) {
                return;
            }
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            // While the pager is between two pages the strip is drawn part way towards the next tab.
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                View nextTitle = getChildAt(selectedPosition + 1);
                // Linear interpolation between the two tabs: a left of 0 moving to 200 at offset
                // 0.25 gives 50.
                left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
            }
            // Colours cycle by position; with three colours, position 4 uses colors[1].
            selectedIndicatorPaint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
            int height = getHeight();
            canvas.drawRect(left, height - selectedIndicatorThickness, right, height, selectedIndicatorPaint);
        }
    }
}
