package com.norvofen.common.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.norvofen.common.R;
import com.norvofen.common.news.NewsData;
import com.norvofen.common.news.model.Story;
import com.norvofen.common.sync.KeyValueAdaptor;
import com.sellavel.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.norvofen.common.news.NewsData.page;
import static com.norvofen.common.news.NewsData.story;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private ActivityController<NewsActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop(0);
        }
    }

    static Fragment tab(androidx.fragment.app.FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private NewsActivity start(Intent intent) {
        controller = Robolectric.buildActivity(NewsActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void categoryTabShowsStoriesLoadsTheNextPageRefreshesAndOpensAStory() throws Exception {
        File root = data.getRoot();
        Story[] first = new Story[6];
        for (int i = 0; i < 6; i++) {
            first[i] = story("1" + i, "Story " + i, "<p>Body " + i + "</p>");
        }
        NewsData.write(root, "api/latest-news?page=1", page("https://sellavel.com/api/latest-news?page=2", first));
        NewsData.write(root, "api/latest-news?page=2", page(null, story("20", "Story on page 2", "<p>Later</p>")));
        server = NewsData.serve(root);

        NewsActivity activity = start(new Intent(app, NewsActivity.class));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.news_pager)).getCurrentItem());
        RecyclerView list = tab(activity, "FEED_FRAGMENT#1").getView().findViewById(R.id.list_news);
        assertTrue(Host.runUntil(() -> list.getAdapter().getItemCount() == 6));
        Host.settle();
        assertEquals("Story 0", titles(list).get(0));

        list.scrollBy(0, 3000);
        assertTrue(Host.runUntil(() -> list.getAdapter().getItemCount() == 7));

        NewsData.write(root, "api/latest-news?page=1", page(null, story("30", "Fresh story", "<p>New</p>")));
        SwipeRefreshLayout refresh = tab(activity, "FEED_FRAGMENT#1").getView().findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) tab(activity, "FEED_FRAGMENT#1")).onRefresh();
        assertTrue(refresh.isRefreshing());
        assertTrue(Host.runUntil(() -> list.getAdapter().getItemCount() == 1));
        Host.settle();
        assertFalse(refresh.isRefreshing());
        assertEquals("Fresh story", titles(list).get(0));

        list.getChildAt(0).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(0, detail.getIntExtra("position", -1));
        assertEquals("समाचार", detail.getStringExtra("category"));
        assertEquals("Fresh story", NewsDetailActivity.mNewsCollection.getItems().get(0).getTitle());
    }

    @Test
    public void storedFirstPageShowsWhenTheServerFails() throws Exception {
        server = NewsData.serve(data.getRoot());
        new KeyValueAdaptor(app).put("NEWS-LISTnull.latest-news.1", new Gson().toJson(page(null, story("5", "Stored story", null))));

        NewsActivity activity = start(new Intent(app, NewsActivity.class));
        View tab = tab(activity, "FEED_FRAGMENT#1").getView();
        RecyclerView list = tab.findViewById(R.id.list_news);
        assertTrue(Host.runUntil(() -> list.getAdapter().getItemCount() == 1));
        Host.settle();
        assertEquals("Stored story", titles(list).get(0));
        assertFalse(((SwipeRefreshLayout) tab.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void deshPradeshExtraShowsItsTabsAndFeeds() throws Exception {
        NewsData.write(data.getRoot(), "api/deshparadesh-featured?page=1", page(null, story("7", "Returnee's business", "<p>Body</p>")));
        server = NewsData.serve(data.getRoot());

        NewsActivity activity = start(new Intent(app, NewsActivity.class).putExtra("desh_pradesh", "y"));
        assertEquals("Ujyaalo - Desh Pradesh", activity.getTitle().toString());
        ViewPager pager = activity.findViewById(R.id.news_pager);
        assertTrue(pager.getAdapter() instanceof DeshPradeshStoriesPagerAdapter);
        assertEquals("अनुभव/समस्या", pager.getAdapter().getPageTitle(3));
        assertEquals("प्रश्न उत्तर", pager.getAdapter().getPageTitle(4));
        RecyclerView list = tab(activity, "DESH_PRADESH_FRAGMENT#1").getView().findViewById(R.id.list_news);
        assertTrue(Host.runUntil(() -> list.getAdapter().getItemCount() == 1));
        Host.settle();
        assertEquals("Returnee's business", titles(list).get(0));
        assertSame(DeshPradeshStoriesPagerAdapter.getCategoryId(5), "deshparadesh-upayogi");
    }
}
