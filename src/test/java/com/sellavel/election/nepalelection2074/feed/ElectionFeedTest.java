/*
 * Tests the election feed pages inside ElectionInfoActivity. Each test serves its own temporary
 * folder, so it controls exactly which server files exist. show swaps the page under test into the
 * activity's main content. The ticker test writes two pages of ticker JSON and checks order,
 * paging and where tapped items lead. The others check a server with no files, a refresh of the
 * second tab, and a feed opened on a named tab.
 */
package com.sellavel.election.nepalelection2074.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sellavel.Host;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.Screens;
import com.sellavel.election.nepalelection2074.info.ElectionInfoActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ElectionFeedTest {
    /**
     * Root of what the stub server serves; a file's path under it is the request path with its
     * query, as the ticker's second-page file shows.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private HttpServer server;

    @After
    public void tearDown() {
        // Each test starts a server, which is stopped here.
        server.stop(0);
    }

    private static ElectionInfoActivity show(Fragment page) {
        ElectionInfoActivity host = Screens.start(ElectionInfoActivity.class, null);
        // commitNow adds the page at once, so its views exist before settle runs the work it
        // posts.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, page).commitNow();
        Host.settle();
        return host;
    }

    private static String ticker(int id, int type, String summary, String deeplink) {
        // The timestamp grows with the id, so a higher id is newer. The same summary fills both
        // language fields, so the row reads the same in either language.
        return "{\"id\":" + id + ",\"type\":" + type + ",\"timestamp\":" + (1512000000000L + id) + ",\"summary\":\"" + summary
                + "\",\"summaryEnglish\":\"" + summary + "\",\"deeplink\":\"" + deeplink + "\"}";
    }

    @Test
    public void tickerShowsNewestFirstPagesOnAndOpensItsLinks() throws Exception {
        File election = data.newFolder("election");
        Files.write(new File(election, "ticker").toPath(), ("{\"electionTickers\":[" + ticker(2, 2, "दोस्रो", Screens.LINK + "areas?area=102") + ","
                + ticker(1, 3, "पहिलो", "norvofen://app/browser_standalone/https://news.example/1") + "],\"nextPageToken\":\"p2\"}").getBytes("UTF-8"));
        // The file name holds the query the list sends for page two, count 20 and cursor p2; its
        // null token ends the paging.
        Files.write(new File(election, "ticker?count=20&cursor=p2").toPath(), ("{\"electionTickers\":["
                + ticker(0, 2, "सुरु", Screens.LINK + "current") + "],\"nextPageToken\":null}").getBytes("UTF-8"));
        server = Host.serve(data.getRoot());

        // The list asks for the next page 200 ms after it binds its loading row, on the device's
        // clock. Frames wait for the first page, so that the row binds after it, as when it comes at once.
        ShadowChoreographer.setPaused(true);
        ElectionInfoActivity host = show(ElectionFeedTickerBasedFragment.newInstance());
        RecyclerView list = host.findViewById(R.id.list);
        // The adapter's count reaches 3 after the first page; only then are frames let through, so
        // the loading row binds after it.
        Host.runUntil(() -> list.getAdapter().getItemCount() == 3);
        ShadowChoreographer.setPaused(false);
        // Each round moves the looper's clock on by 200 ms, the delay before the next page is
        // asked for, until the second page raises the count to 4.
        Host.runUntil(Duration.ofMillis(200), () -> list.getAdapter().getItemCount() == 4);
        List<String> texts = Screens.texts(host, "दोस्रो", "पहिलो");
        // indexOf follows the depth-first order of texts, so a lower index is higher in the list:
        // the newer ticker must come first.
        assertTrue(texts.toString(), texts.indexOf("दोस्रो") < texts.indexOf("पहिलो"));
        assertEquals(4, list.getAdapter().getItemCount());

        ((View) Screens.withText(host, "पहिलो").getParent().getParent()).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The browser_standalone link is expected to open as the app's own browser link, started
        // with the new-task flag.
        assertEquals("ujyaalo://app/browser/https://news.example/1", web.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        ((View) Screens.withText(host, "दोस्रो").getParent().getParent()).performClick();
        assertEquals(Screens.LINK + "areas?area=102", Screens.nextLink());
    }

    @Test
    public void tickerWithoutItsServerStopsRefreshingEmpty() throws Exception {
        server = Host.serve(data.getRoot());
        ElectionInfoActivity host = show(ElectionFeedTickerBasedFragment.newInstance());
        RecyclerView list = host.findViewById(R.id.list);
        // The refresh layout sits three levels above the list in the page's views.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent().getParent().getParent();
        // With no ticker file served, the load finds nothing, and the refresh indicator must still
        // stop.
        Host.runUntil(() -> !refresh.isRefreshing());
        // With no tickers loaded, a single row remains.
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void twitterTabRefreshesTheStandInTimeline() throws Exception {
        server = Host.serve(data.getRoot());
        ElectionInfoActivity host = show(ElectionFeedTwitterBasedFragment.newInstance());
        RecyclerView list = host.findViewById(R.id.list);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent().getParent().getParent();
        // The listener is read from the layout's private field and called directly, as a swipe
        // would call it, because no gesture is dispatched.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(refresh, "mListener");
        listener.onRefresh();
        Host.settle();
        assertFalse(refresh.isRefreshing());
        // After its refresh against the stub server, the tab ends with no rows and the indicator
        // off.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void feedOpensTheTabItsLinkNames() throws Exception {
        server = Host.serve(data.getRoot());
        Bundle tab = new Bundle();
        tab.putString("tab", "news");
        ElectionFeedFragment feed = ElectionFeedFragment.newInstance(tab);
        ElectionInfoActivity host = show(feed);
        // The "news" tab argument selects the pager's third page, index 2, and the shared url
        // carries the tab as its query.
        assertEquals(2, ((ViewPager) host.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("https://vote.portal-one.example/news?tab=news", feed.getSharableContent().url);
    }
}
