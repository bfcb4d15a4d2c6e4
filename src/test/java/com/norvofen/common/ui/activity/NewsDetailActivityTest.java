/*
 * Exercises the story reader against a local news server, together with its links to NewsActivity
 * and ImageViewActivity. It covers fetching a story's full text, bookmarking with undo, the saved
 * list, the image viewer, script removal, link forms, and closing when no stories are set. Stories
 * reach the reader through the static mNewsCollection, which must be set before the activity
 * starts. start records every controller so that tearDown can take each activity down before it
 * stops the server that setUp started.
 */
package com.norvofen.common.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norvofen.common.R;
import com.norvofen.common.news.NewsData;
import com.norvofen.common.news.model.Story;
import com.norvofen.common.sync.KeyValue;
import com.norvofen.common.sync.KeyValueAdaptor;
import com.norvofen.common.ui.fragment.SavedStoryFragment;
import com.sellavel.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.norvofen.common.news.NewsData.page;
import static com.norvofen.common.news.NewsData.story;
import static com.norvofen.common.news.NewsData.texts;
import static com.sellavel.Host.withText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller that start creates is kept here, so tearDown destroys each one, including
     * several activities in a single test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Serves story 103's full body; tests that pass story 103 with a null body rely on the
        // reader fetching this text.
        NewsData.write(data.getRoot(), "api/news/103", page(null, story("103", "Games begin", "<p>All seven provinces take part.</p>")));
        server = NewsData.serve(data.getRoot());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        server.stop(0);
    }

    /**
     * setup moves the activity through create, start and resume; settle then lets the work it
     * queued finish before the activity is returned.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        Host.settle();
        return controller.get();
    }

    private static View shown(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * mNewsCollection is static, so it is set before the activity starts; position picks the first
     * story shown, and the category becomes the screen title.
     */
    private NewsDetailActivity read(int position, Story... stories) {
        NewsDetailActivity.mNewsCollection = page(null, stories);
        return start(NewsDetailActivity.class, new Intent(app, NewsDetailActivity.class)
                .putExtra("position", position).putExtra("category", "समाचार"));
    }

    @Test
    public void readerFetchesTheFullStoryAndBookmarksItWithUndo() {
        NewsDetailActivity activity = read(1, story("101", "Budget", "<p>Budget</p>"), story("103", "Games begin", null));
        assertEquals("समाचार", activity.getTitle().toString());
        // Each story page is a fragment tagged FEED_FRAGMENT# plus its index; index 1 here is
        // story 103, whose body only the server has.
        View page = shown(activity, "FEED_FRAGMENT#1");
        assertTrue(Host.runUntil(() -> texts(page).contains("All seven provinces take part.")));
        assertTrue(texts(page).startsWith("Games begin\n"));

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getMenu();
        assertEquals("Save News", menu.getItem(0).getTitle().toString());
        // The first menu item toggles the bookmark; saving stores the story under its id, with its
        // fetched full body, in the SAVED_NEWS_KEY kind.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        List<KeyValue> saved = new KeyValueAdaptor(app).getKeyValueByKind(SavedStoryFragment.SAVED_NEWS_KEY);
        assertEquals("103", saved.get(0).getKey());
        assertTrue(saved.get(0).getValue().contains("All seven provinces"));
        Host.settle();
        assertEquals("Remove saved", menu.getItem(0).getTitle().toString());

        // Undo removes the saved story; the item is then clicked again, so the story is saved once
        // more and the saved list below holds exactly one entry.
        withText(activity.getWindow().getDecorView(), "Undo").performClick();
        assertTrue(new KeyValueAdaptor(app).getKeyValueByKind(SavedStoryFragment.SAVED_NEWS_KEY).isEmpty());
        Host.settle();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);

        NewsActivity news = start(NewsActivity.class, new Intent(app, NewsActivity.class));
        // The first tab of NewsActivity is expected to list the one saved story.
        RecyclerView savedList = shown(news, "FEED_FRAGMENT#0").findViewById(R.id.list_news);
        assertTrue(Host.runUntil(() -> savedList.getAdapter().getItemCount() == 1));
        Host.settle();
        assertTrue(texts(savedList).startsWith("Games begin\n"));
    }

    @Test
    public void imageCardOpensTheFullScreenViewer() throws Exception {
        new File(data.getRoot(), "images").mkdirs();
        // The image is copied under images/, which matches the path in the URL used in the story
        // body.
        Files.copy(new File("stubs/data/images/story.png").toPath(), new File(data.getRoot(), "images/story.png").toPath());
        String image = "https://sellavel.com/images/story.png";
        NewsDetailActivity activity = read(0, story("104", "Road opens", "<p>Lead</p>\n<p>Before</p><img src=\"" + image + "\"><p>After</p>"));
        // Clicking the card opens ImageViewActivity, and the viewer's cards reach it through the
        // static imageCards list rather than through the intent.
        shown(activity, "FEED_FRAGMENT#0").findViewById(R.id.container).performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(image, ImageViewActivity.imageCards.get(0).getImage());

        // A title set on the shared card before the viewer starts must appear in the viewer.
        ImageViewActivity.imageCards.get(0).setTitle("The new road");
        AppCompatActivity full = start(ImageViewActivity.class, viewer);
        assertNotNull(withText(full.getWindow().getDecorView(), "The new road"));
        ImageView picture = full.findViewById(R.id.image);
        // Picasso hands loaded images on after a 200 ms batch delay, on the device's clock.
        assertTrue(Host.runUntil(Duration.ofMillis(200), () -> picture.getDrawable() != null));
        // A first tap slides the description panel down by its own height, which hides it; the
        // second tap below hides the action bar.
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Host.settle();
        View panel = full.findViewById(R.id.descDiv);
        assertTrue(panel.getHeight() > 1);
        assertEquals(panel.getHeight(), panel.getTranslationY(), 0);
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Host.settle();
        assertFalse(full.getSupportActionBar().isShowing());
    }

    @Test
    public void scriptOverSeveralLinesIsNotShownAsText() {
        // The script spans several lines; the reader must drop all of it while still showing the
        // paragraph that follows.
        NewsDetailActivity activity = read(0, story("105", "Dam opens", "<p>Lead</p><script>\nvar tracker = 1;\n</script><p>After</p>"));
        View page = shown(activity, "FEED_FRAGMENT#0");
        assertTrue(Host.runUntil(() -> texts(page).contains("After")));
        assertFalse(texts(page), texts(page).contains("tracker"));
    }

    @Test
    public void storyLinksWithoutTrailingSlashOrOnAnotherSchemeFetchTheWholeStory() throws Exception {
        // The two links take different forms, one https without a trailing slash and one http with
        // a trailing slash; the texts waited for exist only in the served full stories, so both
        // fetches must succeed.
        NewsData.write(data.getRoot(), "api/news/105", page(null, story("105", "Rain", "<p>Lead</p><img src=\"https://sellavel.com/images/story.png\"/>"
                + "<p>Roads close.</p><br/><p>Schools shut.</p>")));
        NewsData.write(data.getRoot(), "api/deshparadesh-news/88", page(null, story("88", "Returnee", "<p>Back home.</p>")));
        Story rain = story("105", "Rain", null);
        rain.setLink("https://sellavel.com/news/105");
        Story returnee = story("88", "Returnee", null);
        returnee.setLink("http://sellavel.com/desh-paradesh/desh-paradesh-news/88/");
        NewsDetailActivity activity = read(0, rain, returnee);
        View first = shown(activity, "FEED_FRAGMENT#0");
        View second = shown(activity, "FEED_FRAGMENT#1");
        assertTrue(Host.runUntil(() -> texts(first).contains("Roads close.") && texts(second).contains("Back home.")));
    }

    @Test
    public void readerWithoutItsStoriesAfterARestartCloses() {
        // With mNewsCollection null, as when the app is started again without its stories, the
        // reader finishes at once.
        NewsDetailActivity.mNewsCollection = null;
        assertTrue(start(NewsDetailActivity.class, new Intent(app, NewsDetailActivity.class)).isFinishing());
    }
}
