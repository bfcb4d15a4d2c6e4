/*
 * Checks the home screen's featured-story slideshow. The Home subclass supplies the event
 * subscribers that pass network and stored results to setSlideShowItems. The tests serve data from
 * a temporary folder, start the activity and read whichever slide lines up with the pager's scroll
 * position. Stories fetched from the network are saved under KEY, and the placeholder slide can
 * later show stored stories from KEY when nothing is served.
 */
package com.norvofen.common.ui.activity;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.norvofen.common.R;
import com.norvofen.common.news.NewsData;
import com.norvofen.common.news.event.NewsListLoadEvent;
import com.norvofen.common.news.model.NewsCollection;
import com.norvofen.common.news.model.Story;
import com.norvofen.common.sync.KeyValueAdaptor;
import com.norvofen.common.sync.event.KeyValueDBLoadEvent;
import com.sellavel.Host;
import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.norvofen.common.news.NewsData.page;
import static com.norvofen.common.news.NewsData.story;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * HomeActivity's results come through its subclass's subscribers, as on the app's home screen.
     */
    public static class Home extends HomeActivity {
        @Subscribe
        public void onDataLoaded(NewsListLoadEvent event) {
            // Only events whose request id matches this activity's request key are used; the
            // second argument is false for network results and true for results read from storage.
            if (event.getRequestId().equals(getRequestKey())) {
                setSlideShowItems(event.getNewsCollection(), false);
            }
        }

        @Subscribe
        public void onNewsLoadedFromDB(KeyValueDBLoadEvent event) {
            if (event.getRequestId().equals(getRequestKey())) {
                // An empty result or a null stored value falls back to an empty page, so the
                // slideshow always gets a collection and can show its placeholder.
                Object stored = event.getData().isEmpty() ? null : event.getData().get(0).getSecond();
                setSlideShowItems(stored != null ? (NewsCollection) stored : page(null), true);
            }
        }
    }

    /**
     * The storage key under which the home screen keeps its featured stories; tests read and write
     * it directly.
     */
    private static final String KEY = "NEWS-LISTnull.featured-stories.null";
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private HttpServer server;
    private ActivityController<Home> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop(0);
    }

    private ViewPager start() throws Exception {
        server = NewsData.serve(data.getRoot());
        controller = Robolectric.buildActivity(Home.class).setup();
        Host.settle();
        return controller.get().findViewById(R.id.slideshow);
    }

    /**
     * The visible slide is the child whose left edge equals the pager's scroll offset; the method
     * returns null when no child lines up, for example during a scroll.
     */
    private static String slideText(ViewPager slides) {
        for (int i = 0; i < slides.getChildCount(); i++) {
            if (slides.getChildAt(i).getLeft() == slides.getScrollX()) {
                return ((TextView) slides.getChildAt(i).findViewById(R.id.slide_description)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void featuredStoriesShowFromTheNetworkAndAdvance() throws Exception {
        Story[] stories = new Story[9];
        for (int i = 0; i < stories.length; i++) {
            stories[i] = story(String.valueOf(i), "Featured " + i, null);
        }
        NewsData.write(data.getRoot(), "api/featured-stories", page(null, stories));
        ViewPager slides = start();
        // Nine stories are served, but the slideshow is expected to hold seven slides while all
        // nine are stored under KEY.
        Host.runUntil(() -> slides.getAdapter().getCount() == 7);
        Host.settle();
        assertEquals(7, slides.getAdapter().getCount());
        assertEquals("Featured 0", slideText(slides));
        String stored = new KeyValueAdaptor(RuntimeEnvironment.getApplication()).getValue(KEY);
        assertEquals(9, new Gson().fromJson(stored, NewsCollection.class).getItems().size());

        // 8.5 seconds of main-looper time is expected to move the slideshow on by itself, from
        // slide 0 to slide 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(8500));
        Host.settle();
        assertEquals(1, slides.getCurrentItem());
    }

    @Test
    public void storedStoriesShowOfflineAndThePlaceholderRetries() throws Exception {
        ViewPager slides = start();
        // No featured-stories file is served, so the placeholder shows; after a page is stored
        // under KEY, clicking the placeholder retries and shows the stored story.
        assertEquals("Click here to load featured stories", slideText(slides));
        new KeyValueAdaptor(RuntimeEnvironment.getApplication()).put(KEY, new Gson().toJson(page(null, story("3", "Stored feature", null))));
        slides.getChildAt(0).performClick();
        Host.runUntil(() -> "Stored feature".equals(slideText(slides)));
        assertEquals("Stored feature", slideText(slides));
    }
}
