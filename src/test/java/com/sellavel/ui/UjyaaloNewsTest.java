package com.sellavel.ui;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookSdk;
import com.norvofen.common.news.NewsData;
import com.sellavel.Host;
import com.sellavel.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.norvofen.common.news.NewsData.page;
import static com.norvofen.common.news.NewsData.story;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UjyaaloNewsTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private HttpServer server;

    @Before
    public void setUp() {
        // The Like button's SDK, kept from the network: its background work is dropped.
        FacebookSdk.setExecutor(work -> { });
        FacebookSdk.setApplicationId("0");
        FacebookSdk.sdkInitialize(app);
        FacebookSdk.setCacheDir(app.getCacheDir());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        server.stop(0);
    }

    private <T extends FragmentActivity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        Host.settle();
        return controller.get();
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    @Test
    public void activeCategoryTabShowsItsStoriesAndOpensTheAppReader() throws Exception {
        NewsData.write(data.getRoot(), "api/categories/18?page=1", page(null, story("8", "Cricket win", "<p>Won</p>")));
        server = NewsData.serve(data.getRoot());

        UjyaaloNewsActivity news = start(UjyaaloNewsActivity.class, new Intent(app, UjyaaloNewsActivity.class).putExtra("active_category", "खेल"));
        ViewPager pager = news.findViewById(R.id.news_pager);
        assertEquals(11, pager.getCurrentItem());
        RecyclerView list = news.getSupportFragmentManager().findFragmentByTag("FEED_FRAGMENT#11").getView().findViewById(R.id.list_news);
        assertTrue(Host.runUntil(() -> list.getChildCount() == 1));
        assertEquals("Cricket win", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        list.getChildAt(0).performClick();
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(UjyaaloNewsDetailActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("खेल", reader.getStringExtra("category"));
        assertEquals("Cricket win", UjyaaloNewsDetailActivity.mNewsCollection.getItems().get(0).getTitle());
    }

    @Test
    public void appReaderFetchesTheFullStory() throws Exception {
        NewsData.write(data.getRoot(), "api/story/103", page(null, story("103", "Games begin", "<p>Players of all seven provinces take part.</p>")));
        server = NewsData.serve(data.getRoot());
        com.norvofen.common.news.model.Story summary = story("103", "Games begin", null);
        summary.setLink("https://news-portal.example/story/103/");
        UjyaaloNewsDetailActivity.mNewsCollection = page(null, summary);

        UjyaaloNewsDetailActivity reader = start(UjyaaloNewsDetailActivity.class, new Intent(app, UjyaaloNewsDetailActivity.class).putExtra("category", "समाचार"));
        View page = reader.getSupportFragmentManager().findFragmentByTag("FEED_FRAGMENT#0").getView();
        assertTrue(Host.runUntil(() -> texts(page.findViewById(R.id.list_news)).contains("Players of all seven provinces take part.")));
        assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void usefulOfficesTabOpensTheStoryLinkOutside() throws Exception {
        NewsData.write(data.getRoot(), "api/deshparadesh/offices/?page=1", page(null, story("9", "Labour office", null)));
        server = NewsData.serve(data.getRoot());

        UjyaaloNewsActivity news = start(UjyaaloNewsActivity.class, new Intent(app, UjyaaloNewsActivity.class)
                .putExtra("desh_pradesh", "y").putExtra("active_category", "उपयोगी जानकारी"));
        RecyclerView list = news.getSupportFragmentManager().findFragmentByTag("DESH_PRADESH_FRAGMENT#5").getView().findViewById(R.id.list_news);
        assertTrue(Host.runUntil(() -> list.getChildCount() == 1));
        list.getChildAt(0).performClick();
        Intent outside = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://sellavel.com/news/9/", outside.getDataString());
    }
}
