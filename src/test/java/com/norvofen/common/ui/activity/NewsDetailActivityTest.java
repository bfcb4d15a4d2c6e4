package com.norvofen.common.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.norvofen.common.R;
import com.norvofen.common.news.NewsData;
import com.norvofen.common.news.model.Story;
import com.norvofen.common.sync.KeyValue;
import com.norvofen.common.sync.KeyValueAdaptor;
import com.norvofen.common.ui.fragment.SavedStoryFragment;
import com.sellavel.Host;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private HttpServer server;
    private String image;

    @Before
    public void setUp() throws Exception {
        NewsData.write(data.getRoot(), "api/news/103", page(null, story("103", "Games begin", "<p>Players of all seven provinces take part.</p>")));
        new java.io.File(data.getRoot(), "images").mkdirs();
        java.nio.file.Files.copy(new java.io.File("stubs/data/images/story.png").toPath(), new java.io.File(data.getRoot(), "images/story.png").toPath());
        FacebookSdk.setExecutor(work -> { });
        FacebookSdk.setApplicationId("0");
        // The Like button's SDK, kept from the network: its background work is dropped.
        FacebookSdk.sdkInitialize(app);
        FacebookSdk.setCacheDir(app.getCacheDir());
        server = NewsData.serve(data.getRoot());
        image = "http://127.0.0.1:" + server.getAddress().getPort() + "/images/story.png";
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        server.stop(0);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        Host.settle();
        return controller.get();
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private NewsDetailActivity read(int position, Story... stories) {
        NewsDetailActivity.mNewsCollection = page(null, stories);
        return start(NewsDetailActivity.class, new Intent(app, NewsDetailActivity.class)
                .putExtra("position", position).putExtra("category", "समाचार"));
    }

    @Test
    public void readerFetchesTheFullStoryAndBookmarksItWithUndo() {
        NewsDetailActivity activity = read(1, story("101", "Budget", "<p>Budget text</p>"), story("103", "Games begin", null));
        assertEquals("समाचार", activity.getTitle().toString());
        View page = NewsActivityTest.tab(activity, "FEED_FRAGMENT#1").getView();
        StringBuilder shown = new StringBuilder();
        assertTrue(Host.runUntil(() -> {
            shown.setLength(0);
            texts(page.findViewById(R.id.list_news), shown);
            return shown.toString().contains("Players of all seven provinces take part.");
        }));
        assertTrue(shown.toString(), shown.toString().startsWith("Games begin\n"));

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getMenu();
        assertEquals("Save News", menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        List<KeyValue> saved = new KeyValueAdaptor(app).getKeyValueByKind(SavedStoryFragment.SAVED_NEWS_KEY);
        assertEquals("103", saved.get(0).getKey());
        assertTrue(saved.get(0).getValue().contains("Players of all seven provinces"));
        assertTrue(SavedStoryFragment.CHANGED_BOOKMARKS);
        Host.settle();
        assertEquals("Remove saved", menu.getItem(0).getTitle().toString());

        withText(activity.getWindow().getDecorView(), "Undo").performClick();
        assertTrue(new KeyValueAdaptor(app).getKeyValueByKind(SavedStoryFragment.SAVED_NEWS_KEY).isEmpty());
        Host.settle();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);

        NewsActivity news = start(NewsActivity.class, new Intent(app, NewsActivity.class));
        RecyclerView savedList = NewsActivityTest.tab(news, "FEED_FRAGMENT#0").getView().findViewById(R.id.list_news);
        assertTrue(Host.runUntil(() -> savedList.getAdapter().getItemCount() == 1));
        Host.settle();
        assertEquals("Games begin", NewsActivityTest.titles(savedList).get(0));
    }

    @Test
    public void imageCardOpensTheFullScreenViewer() {
        Story story = story("104", "Road opens", "<p>Lead</p>\n<p>Before</p><img src=\"" + image + "\"><p>After</p>");
        NewsDetailActivity activity = read(0, story);
        View page = NewsActivityTest.tab(activity, "FEED_FRAGMENT#0").getView();
        page.findViewById(R.id.container).performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(image, ImageViewActivity.imageCards.get(0).getImage());

        ImageViewActivity.imageCards.get(0).setTitle("The new road");
        AppCompatActivity full = start(ImageViewActivity.class, viewer);
        assertNotNull(withText(full.getWindow().getDecorView(), "The new road"));
        View picture = full.findViewById(R.id.image);
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Host.settle();
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Host.settle();
        assertFalse(full.getSupportActionBar().isShowing());
    }
}
