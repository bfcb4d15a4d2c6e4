/*
 * Robolectric tests for deep-link routing. open() sends each link the way a tap would, checks that
 * the link resolves to ParseDeepLinkActivity and that the activity finishes, then returns the
 * intents it started in start order. screen() turns each intent into a class name, or into its
 * action when the intent is implicit. The tests cover news stories, featured stories, live radio,
 * election screens, the quiz, browser links, and links too short or malformed to route.
 */
package com.sellavel.ui;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.sellavel.election.nepalelection2074.home.ElectionHomeActivity;
import com.sellavel.election.nepalelection2074.party.ElectionPartyDetailActivity;
import com.sellavel.election.nepalelection2074.party.ElectionPartyListActivity;
import com.sellavel.election.nepalelection2074.area.ElectionDistrictDetailActivity;
import com.sellavel.quiz.ui.QuizActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParseDeepLinkActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the link as a tap would and returns what the app starts for it, in order. */
    private List<Intent> open(String link) {
        // setPackage keeps resolution inside this app, so the check below tests the app's own
        // intent filters.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
        assertEquals(ParseDeepLinkActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // The parser must finish itself once it has started the target screens.
        assertTrue(Robolectric.buildActivity(ParseDeepLinkActivity.class, view).setup().get().isFinishing());
        List<Intent> started = new ArrayList<>();
        // getNextStartedActivity pops the most recent intent first, so each one is inserted at the
        // front to restore start order. The loop drains the queue so nothing carries over into the
        // next open call.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(0, next);
        }
        return started;
    }

    private static String screen(Intent intent) {
        // Explicit intents are named by class; implicit ones, such as the browser intent, are
        // named by their action.
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void storyAndRadioLinksOpenTheReaderOverTheNewsTabsOrTheLiveRadio() {
        // Everything after "link/" is passed whole as the "link" extra, and the reader opens over
        // the news tabs.
        List<Intent> story = open("ujyaalo://app/link/https://news-portal.example/story/103/games");
        assertEquals(UjyaaloNewsActivity.class.getName(), screen(story.get(0)));
        assertEquals(UjyaaloStandAloneNewsDetailActivity.class.getName(), screen(story.get(1)));
        assertEquals("https://news-portal.example/story/103/games", story.get(1).getStringExtra("link"));

        // The featured desh-pradesh form sets extras on the news tabs and passes the rest of the
        // path as the story link.
        List<Intent> featured = open("ujyaalo://app/link/featured/deshparadesh-story/https://news-portal.example/desh-pradesh/story/5/");
        assertEquals("y", featured.get(0).getStringExtra("desh_pradesh"));
        assertEquals("समाचार", featured.get(0).getStringExtra("active_category"));
        assertEquals("https://news-portal.example/desh-pradesh/story/5/", featured.get(1).getStringExtra("link"));

        // The flag is cleared first, so the assertion after the call shows that the radio link set
        // it.
        LiveRadioFragment.SHOULD_AUTOPLAY = false;
        assertEquals(LiveRadioActivity.class.getName(), screen(open("ujyaalo://app/link/https://radio-site.example/live/").get(0)));
        assertTrue(LiveRadioFragment.SHOULD_AUTOPLAY);

        // An unknown path falls back to the news tabs and takes active_category from the query.
        List<Intent> unknown = open("ujyaalo://app/somewhere?active_category=खेल");
        assertEquals(UjyaaloNewsActivity.class.getName(), screen(unknown.get(0)));
        assertEquals("खेल", unknown.get(0).getStringExtra("active_category"));
    }

    @Test
    public void electionQuizAndBrowserLinksRouteByPathAndQuery() {
        // The party path starts three screens, home, party list and party detail, with the query
        // id parsed to a long.
        List<Intent> chain = open("ujyaalo://app/election/legislative/parties?party=3&breakout=y");
        assertEquals(3, chain.size());
        assertEquals(ElectionHomeActivity.class.getName(), screen(chain.get(0)));
        assertEquals(ElectionPartyListActivity.class.getName(), screen(chain.get(1)));
        assertEquals(ElectionPartyDetailActivity.class.getName(), screen(chain.get(2)));
        assertEquals(3L, chain.get(2).getLongExtra("party", 0));

        // A district query starts only the district detail screen.
        List<Intent> deepest = open("ujyaalo://app/election/legislative/districts?district=2");
        assertEquals(1, deepest.size());
        assertEquals(ElectionDistrictDetailActivity.class.getName(), screen(deepest.get(0)));
        assertEquals(2L, deepest.get(0).getLongExtra("district", 0));

        // The past_questions path segment becomes a boolean extra, while the question id stays a
        // string.
        Intent quiz = open("ujyaalo://app/quiz/past_questions?question=7").get(0);
        assertEquals(QuizActivity.class.getName(), screen(quiz));
        assertTrue(quiz.getBooleanExtra("past_questions", false));
        assertEquals("7", quiz.getStringExtra("question"));

        // Whatever follows "browser/" becomes the data of an implicit VIEW intent. The https
        // address opens, but the ftp one starts nothing.
        Intent browser = open("ujyaalo://app/browser/https://vote.example/result").get(0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://vote.example/result", browser.getDataString());
        assertTrue(open("ujyaalo://app/browser/ftp://vote.example/result").isEmpty());
        assertNull(browser.getComponent());
    }

    @Test
    public void shortLinksAndUnreadableElectionIdsOpenTheNewsTabsOrNothing() {
        // A link with no address after "link" or "featured" still opens the news tabs.
        assertEquals(UjyaaloNewsActivity.class.getName(), screen(open("ujyaalo://app/link").get(0)));
        assertEquals(UjyaaloNewsActivity.class.getName(), screen(open("ujyaalo://app/link/featured").get(0)));
        // A bare election path, a party id that is not a number, and a repeated district parameter
        // all start nothing.
        assertTrue(open("ujyaalo://app/election").isEmpty());
        assertTrue(open("ujyaalo://app/election/legislative/parties?party=congress").isEmpty());
        assertTrue(open("ujyaalo://app/election/legislative/districts?district=2&district=3").isEmpty());
    }
}
