/*
 * Checks the news screens against files served by NewsData.serve from a temporary folder, each
 * file written under its API path and query, such as api/categories/18?page=1. start() builds an
 * activity and keeps its controller, tab() finds a fragment's view by its tag, and news() turns
 * key and value pairs into extras for UjyaaloNewsActivity. The tests cover a category feed's
 * paging, refresh and reader, a page with no items, the Desh Pradesh and election tabs, the in-app
 * reader that fetches a full story, and a standalone reader paused mid-fetch. Stories for the
 * detail reader pass through the static UjyaaloNewsDetailActivity.mNewsCollection, which is set
 * before the reader starts.
 */
package com.sellavel.ui;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.norvofen.common.news.NewsData;
import com.norvofen.common.news.event.NewsDetailLoadEvent;
import com.norvofen.common.news.model.Story;
import com.sellavel.Host;
import com.sellavel.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPOutputStream;

import static com.norvofen.common.news.NewsData.page;
import static com.norvofen.common.news.NewsData.story;
import static com.norvofen.common.news.NewsData.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UjyaaloNewsTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends FragmentActivity> controller;
    private HttpServer server;

    /**
     * Both fields are used without a null check, so every test must build an activity and start a
     * server.
     */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop(0);
    }

    private FragmentActivity start(Class<? extends FragmentActivity> type, Intent intent) {
        controller = Robolectric.buildActivity(type, intent).setup();
        Host.settle();
        return controller.get();
    }

    private View tab(String tag) {
        return controller.get().getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Arguments alternate key then value, so news("active_category", "खेल") adds one extra; an odd
     * count runs past the array's end.
     */
    private FragmentActivity news(String... extras) {
        Intent intent = new Intent(app, UjyaaloNewsActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return start(UjyaaloNewsActivity.class, intent);
    }

    @Test
    public void categoryTabPagesRefreshesAndOpensTheReader() throws Exception {
        File root = data.getRoot();
        Story[] first = new Story[6];
        for (int i = 0; i < 6; i++) {
            first[i] = story("1" + i, "Cricket " + i, "<p>Body</p>");
        }
        // The first page holds six stories and names page 2 as next, which the list loads when
        // scrolled.
        NewsData.write(root, "api/categories/18?page=1", page("https://sellavel.com/api/categories/18?page=2", first));
        // Page 2 comes gzipped, as asked for.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write(new Gson().toJson(page(null, story("20", "Football", null))).getBytes("UTF-8"));
        }
        // NewsData.write creates the file, which is then overwritten with the gzip bytes, so the
        // file holds the compressed bytes rather than text.
        NewsData.write(root, "api/categories/18?page=2", "");
        Files.write(new File(root, "api/categories/18?page=2").toPath(), zipped.toByteArray());
        server = NewsData.serve(root);

        FragmentActivity news = news("active_category", "खेल");
        // The खेल category opens on pager item 11, and that tab's fragment carries the tag
        // FEED_FRAGMENT#11.
        assertEquals(11, ((ViewPager) news.findViewById(R.id.news_pager)).getCurrentItem());
        RecyclerView list = tab("FEED_FRAGMENT#11").findViewById(R.id.list_news);
        assertTrue(Host.runUntil(() -> list.getAdapter().getItemCount() == 6));
        Host.settle();
        assertTrue(texts(list).startsWith("Cricket 0\n"));
        // Scrolling 3,000 px down loads page 2: the 6 stories plus its 1 make 7.
        list.scrollBy(0, 3000);
        assertTrue(Host.runUntil(() -> list.getAdapter().getItemCount() == 7));

        // Page 1 now holds one story, so after the refresh the list shows 1 item, replacing the 7
        // rather than adding to them.
        NewsData.write(root, "api/categories/18?page=1", page(null, story("30", "Fresh story", null)));
        SwipeRefreshLayout refresh = tab("FEED_FRAGMENT#11").findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) news.getSupportFragmentManager().findFragmentByTag("FEED_FRAGMENT#11")).onRefresh();
        // The spinner is on straight after onRefresh and off once the new page has loaded.
        assertTrue(refresh.isRefreshing());
        assertTrue(Host.runUntil(() -> list.getAdapter().getItemCount() == 1));
        Host.settle();
        assertFalse(refresh.isRefreshing());

        list.getChildAt(0).performClick();
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(UjyaaloNewsDetailActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("खेल", reader.getStringExtra("category"));
        // The reader gets its stories through the static collection, whose first entry is the
        // refreshed story.
        assertEquals("Fresh story", UjyaaloNewsDetailActivity.mNewsCollection.getItems().get(0).getTitle());
    }

    @Test
    public void pageWithoutItemsEndsTheLoading() throws Exception {
        // A body with no items and no next page; the spinner must still stop.
        NewsData.write(data.getRoot(), "api/categories/18?page=1", "{\"next_href\":null}");
        server = NewsData.serve(data.getRoot());
        news("active_category", "खेल");
        SwipeRefreshLayout refresh = tab("FEED_FRAGMENT#11").findViewById(R.id.swipe_refresh_layout);
        assertTrue(Host.runUntil(() -> !refresh.isRefreshing()));
    }

    @Test
    public void deshPradeshTabsShowTheirFeedsAndOpenOfficeLinksOutside() throws Exception {
        NewsData.write(data.getRoot(), "api/deshparadesh-featured?page=1", page(null, story("7", "Returnee's business", "<p>Body</p>")));
        NewsData.write(data.getRoot(), "api/deshparadesh/offices/?page=1", page(null, story("9", "Labour office", null)));
        server = NewsData.serve(data.getRoot());

        FragmentActivity news = news("desh_pradesh", "y");
        assertEquals("Ujyaalo - Desh Paradesh", news.getTitle().toString());
        ViewPager pager = news.findViewById(R.id.news_pager);
        assertEquals("अनुभव/समस्या", pager.getAdapter().getPageTitle(3));
        assertEquals("प्रश्न उत्तर", pager.getAdapter().getPageTitle(4));
        assertTrue(Host.runUntil(() -> texts(tab("DESH_PRADESH_FRAGMENT#1")).startsWith("Returnee's business\n")));
        ((RecyclerView) tab("DESH_PRADESH_FRAGMENT#1").findViewById(R.id.list_news)).getChildAt(0).performClick();
        assertEquals("विशेष", shadowOf(app).getNextStartedActivity().getStringExtra("category"));

        // Switched without animation; Host.settle then lets the pager create tab 5's fragment
        // before it is looked up.
        pager.setCurrentItem(5, false);
        Host.settle();
        RecyclerView offices = tab("DESH_PRADESH_FRAGMENT#5").findViewById(R.id.list_news);
        // Counts laid-out rows rather than adapter items, since a row is clicked next.
        assertTrue(Host.runUntil(() -> offices.getChildCount() == 1));
        offices.getChildAt(0).performClick();
        Intent outside = shadowOf(app).getNextStartedActivity();
        // An office row opens a view intent for its web page instead of the in-app reader.
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://sellavel.com/news/9/", outside.getDataString());
    }

    @Test
    public void electionNewsTabsShowTheProvincialElectionFeed() throws Exception {
        NewsData.write(data.getRoot(), "api/state-province-election-2074?page=1", page(null, story("41", "Province 3 counts", "<p>Body</p>")));
        server = NewsData.serve(data.getRoot());

        FragmentActivity news = start(UjyaaloElectionNewsActivity.class, new Intent(app, UjyaaloElectionNewsActivity.class));
        assertEquals("समाचार", ((ViewPager) news.findViewById(R.id.news_pager)).getAdapter().getPageTitle(1));
        assertTrue(Host.runUntil(() -> texts(tab("ELECTION_FEED_FRAGMENT#0")).startsWith("Province 3 counts\n")));
        ((RecyclerView) tab("ELECTION_FEED_FRAGMENT#0").findViewById(R.id.list_news)).getChildAt(0).performClick();
        assertEquals("प्रदेश निर्वाचन", shadowOf(app).getNextStartedActivity().getStringExtra("category"));
    }

    @Test
    public void appReaderFetchesTheFullStory() throws Exception {
        NewsData.write(data.getRoot(), "api/story/103", page(null, story("103", "Games begin", "<p>All seven provinces take part.</p>")));
        server = NewsData.serve(data.getRoot());
        // The summary has no body, only a link, so the full text on screen must come from the
        // served api/story/103 file.
        Story summary = story("103", "Games begin", null);
        summary.setLink("https://news-portal.example/story/103/");
        UjyaaloNewsDetailActivity.mNewsCollection = page(null, summary);

        start(UjyaaloNewsDetailActivity.class, new Intent(app, UjyaaloNewsDetailActivity.class));
        View page = tab("FEED_FRAGMENT#0");
        assertTrue(Host.runUntil(() -> texts(page.findViewById(R.id.list_news)).contains("All seven provinces take part.")));
        assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());

        // The social card shows only the buttons it binds; its Facebook share opens the share dialog.
        RecyclerView cards = page.findViewById(R.id.list_news);
        // Scrolls to the last card so that it is bound; its buttons exist only after that, which
        // the wait on fb_share_button covers.
        cards.scrollToPosition(cards.getAdapter().getItemCount() - 1);
        assertTrue(Host.runUntil(() -> page.findViewById(R.id.fb_share_button) != null));
        assertEquals(View.GONE, page.findViewById(R.id.googleButton).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.shareButton).getVisibility());
        page.findViewById(R.id.fb_share_button).performClick();
        assertEquals("com.facebook.FacebookActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storyLinkReaderLeftWhileFetchingShowsTheStoryOnReturnAndStaysOneReader() throws Exception {
        server = NewsData.serve(data.getRoot());
        CountDownLatch away = new CountDownLatch(1);
        // Registered after serve, this more specific context takes /api/story/104, because
        // HttpServer picks the longest matching path; it answers only once the latch opens.
        server.createContext("/api/story/104", exchange -> {
            try {
                away.await();
            } catch (InterruptedException e) {
                // A handler may throw only IOException, so the interruption is wrapped.
                throw new IOException(e);
            }
            byte[] body = new Gson().toJson(page(null, story("104", "Polls close", "<p>Counting starts tonight.</p>"))).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        Host.Events events = new Host.Events();
        controller = Robolectric.buildActivity(UjyaaloStandAloneNewsDetailActivity.class, new Intent(app, UjyaaloStandAloneNewsDetailActivity.class)
                .putExtra("link", "https://news-portal.example/story/104/")).setup().pause();
        // Released only after pause(), so the story arrives while the reader is paused.
        away.countDown();
        assertNotNull(events.await(NewsDetailLoadEvent.class));
        events.close();
        // Resumed after the load event, so the text must appear from a result that came in while
        // the reader was away.
        controller.resume();
        assertTrue(Host.runUntil(() -> texts(controller.get().findViewById(R.id.list_news)).contains("Counting starts tonight.")));
        assertEquals(View.GONE, controller.get().findViewById(R.id.loading).getVisibility());

        // Recreating the activity must leave one child in fragment_container, not a second reader
        // beside the restored one.
        controller.recreate();
        Host.settle();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fragment_container)).getChildCount());
    }
}
