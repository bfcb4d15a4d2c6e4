/*
 * Robolectric tests for the weekly programme schedule. The first test serves the schedule from
 * LiveRadioTest, taps the last upcoming row on the live radio screen, and starts the schedule
 * activity from the intent that tap produced. It then checks today's page, the on-air marker and
 * when pull-to-refresh is allowed. The second test serves 24 hourly programmes and scrolls today's
 * list to check that the app bar hides. Each page's fragment is looked up by the tag
 * "FEED_FRAGMENT#" plus the page index.
 */
package com.sellavel.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norvofen.common.nepcal.NepaliDate;
import com.sellavel.Host;
import com.sellavel.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgramScheduleTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void tearDown() {
        // The stop is not guarded, so both tests must start a server.
        server.stop(0);
    }

    @Test
    public void liveRadioOpensTheWeeklyScheduleOnTodayWithTheProgrammeOnAir() throws Exception {
        server = LiveRadioTest.serveSchedule(data.getRoot());
        Activity radio = LiveRadioTest.liveRadio();
        RecyclerView upcoming = radio.findViewById(R.id.recyclerview);
        // Six rows means the header, two more slots today and three tomorrow, as listed in
        // LiveRadioTest.
        Host.runUntil(() -> upcoming.getAdapter().getItemCount() == 6);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list is scrolled to row 5 and settled before the tap.
        upcoming.scrollToPosition(5);
        Host.settle();
        upcoming.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.button).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ProgramScheduleActivity.class.getName(), started.getComponent().getClassName());

        ProgramScheduleActivity activity = Robolectric.buildActivity(ProgramScheduleActivity.class, started).setup().get();
        Host.settle();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // One page per day of the week.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(NepaliDate.getToday().getDayOfWeek(), pager.getCurrentItem());

        ProgramScheduleFragment today = (ProgramScheduleFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("FEED_FRAGMENT#" + pager.getCurrentItem());
        RecyclerView list = today.getView().findViewById(R.id.recyclerview);
        // Today's page lists all three of today's slots: the on-air programme and the two "Later
        // Today" times.
        Host.runUntil(() -> list.getAdapter().getItemCount() == 3);
        Host.settle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("On Air Now", RadioProgramTest.text(list, 0, R.id.title));
        // The on-air marker shows only on the programme airing now.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.onAir).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.onAir).getVisibility());

        // A pull refreshes at the top of the list only, not from the middle of it.
        assertTrue(today.isReadyForPull());
        // After scrolling 100 pixels down, the list is no longer at its top, so a pull must not
        // refresh.
        list.scrollBy(0, 100);
        assertFalse(today.isReadyForPull());
    }

    @Test
    public void scrollingADayDownTheListHidesTheAppBar() throws Exception {
        // Builds 24 one-hour programmes, with hour h running from h:00 to h:59 every day, and puts
        // a comma before every entry except the first.
        StringBuilder json = new StringBuilder("[");
        for (int hour = 0; hour < 24; hour++) {
            json.append(hour == 0 ? "" : ",").append("{\"program\":\"Hour ").append(hour).append("\",\"starttimes\":[\"")
                    .append(hour).append(":00\"],\"endtimes\":[\"").append(hour).append(":59\"],\"days\":[1,1,1,1,1,1,1]}");
        }
        new File(data.getRoot(), "kv").mkdirs();
        Files.write(new File(data.getRoot(), "kv/radioStation_ujyaalo_programs").toPath(), json.append("]").toString().getBytes("UTF-8"));
        server = Host.serve(data.getRoot());
        // The live radio screen is opened first, and its activity is not used again; the schedule
        // screen below starts from a default intent.
        LiveRadioTest.liveRadio();
        ProgramScheduleActivity activity = Robolectric.buildActivity(ProgramScheduleActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag("FEED_FRAGMENT#" + pager.getCurrentItem())
                .getView().findViewById(R.id.recyclerview);
        assertTrue(Host.runUntil(() -> list.getAdapter().getItemCount() == 24));
        Host.settle();
        assertTrue(activity.getAppBarContainer().isAppBarShowing());
        // Scrolls 1500 pixels down, far enough that runUntil can wait for the bar to hide.
        list.scrollBy(0, 1500);
        assertTrue(Host.runUntil(() -> !activity.getAppBarContainer().isAppBarShowing()));
    }
}
