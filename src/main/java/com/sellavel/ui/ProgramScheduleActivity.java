/*
 * Shows ProgramSchedulePagerAdapter pages in a ViewPager, with a SlidingTabLayout of evenly spread
 * custom tabs bound to it. A quick-return hint shows or hides the app bar.
 */
package com.sellavel.ui;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.norvofen.common.nepcal.NepaliDate;
import com.norvofen.common.ui.activity.HPBaseActivity;
import com.norvofen.common.ui.widget.SlidingTabLayout;
import com.norvofen.common.ui.widget.quickreturn.QuickReturnListener;
import com.sellavel.R;

/**
 * The weekly programme schedule: one tab per day of the week, opened on today.
 */
public class ProgramScheduleActivity extends HPBaseActivity implements QuickReturnListener {

    @Override
    protected int getSelfNavigationItemID() {
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_schedule);
        setTitle("Program Schedule");

        ViewPager pager = findViewById(R.id.view_pager);
        pager.setAdapter(new ProgramSchedulePagerAdapter(getSupportFragmentManager()));
        // Only a fresh start jumps to today's page, while a recreated activity keeps the pager's
        // own position. The page index is today's getDayOfWeek value, so the adapter's page order
        // must follow that numbering for today's tab to open.
        if (savedInstanceState == null) {
            pager.setCurrentItem(NepaliDate.getToday().getDayOfWeek());
        }

        SlidingTabLayout tabs = findViewById(R.id.sliding_tabs);
        tabs.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(pager);
    }

    @Override
    public void onQuickReturnVisibilityChangeHint(boolean visible) {
        // A true hint shows the app bar through the base activity's container, and a false hint
        // hides it.
        if (visible) {
            getAppBarContainer().showAppBar();
        } else {
            getAppBarContainer().hideAppBar();
        }
    }
}
