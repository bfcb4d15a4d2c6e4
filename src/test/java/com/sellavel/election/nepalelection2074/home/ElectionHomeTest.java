/*
 * Runs the election home screen against stubs/data. It checks the summary, news, area result and
 * featured sections, the links the buttons and choosers start, and how a saved area choice comes
 * back. Links are read in order from the application's start queue, while screens started by
 * class, such as search and share, are read from the activity's own shadow. The chooser test opens
 * each chooser's popup menu and taps an entry by its title.
 */
package com.sellavel.election.nepalelection2074.home;

import android.content.Intent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvofen.common.util.LanguageUtility;
import com.sellavel.Host;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.Screens;
import com.sellavel.election.nepalelection2074.search.ElectionSearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ElectionHomeTest {
    @Rule
    public Screens.Sample sample = new Screens.Sample();

    @Test
    public void homeShowsSummaryNewsAreaResultAndFeaturedAndLinksOn() {
        ElectionHomeActivity home = Screens.start(ElectionHomeActivity.class, null);
        // All five texts are waited for together; after that the asserts only report which one is
        // missing.
        List<String> texts = Screens.texts(home, "प्रतिनिधिसभा - १/१६५", "काठमाडौं १ मा एमाले विजयी", "काठमाडौं क्षेत्र नं. १", "हरि कार्की", "ललितपुर");
        assertTrue(texts.toString(), texts.contains("प्रतिनिधिसभा - १/१६५"));
        assertTrue(texts.contains("काठमाडौं १ मा एमाले विजयी"));
        assertTrue(texts.contains("काठमाडौं क्षेत्र नं. १"));
        assertTrue(texts.contains("हरि कार्की"));
        assertTrue(texts.contains("ललितपुर"));

        // option1 and option4 start the parties and news links, both bound to the app package.
        home.findViewById(R.id.option1).performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // String.valueOf gives "null" rather than throwing if the intent has no data.
        assertEquals(Screens.LINK + "parties", String.valueOf(link.getData()));
        assertEquals("com.sellavel", link.getPackage());
        home.findViewById(R.id.option4).performClick();
        assertEquals(Screens.LINK + "news", Screens.nextLink());

        // Search and share start screens by class, so they are read from the activity's shadow
        // rather than from the application queue.
        home.findViewById(R.id.search).performClick();
        assertEquals(ElectionSearchActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.fb_share_btn).performClick();
        // The share button is expected to open the Facebook SDK's own activity.
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedChoiceOpensTheChosenArea() {
        ElectionHomeActivity home = Screens.start(ElectionHomeActivity.class, null);
        // With no area chosen yet, confirming starts nothing.
        home.findViewById(R.id.confirm_chooser).performClick();
        assertEquals(null, Screens.nextLink());

        // An area saved under this key before the screen starts is expected to be preselected,
        // here area 102.
        new com.norvofen.common.util.HamroPreferenceManager(home).saveValue("ELECTION_2074_AREA", 102L);
        home = Screens.start(ElectionHomeActivity.class, null);
        View chooser = home.findViewById(R.id.area_chooser);
        // The chooser shows the saved area's name only once its data has loaded, so the test waits
        // for it before confirming.
        Host.runUntilShown(chooser, "क्षेत्र नं. २");
        assertEquals("क्षेत्र नं. २", ((android.widget.TextView) chooser).getText().toString());
        home.findViewById(R.id.confirm_chooser).performClick();
        assertEquals(Screens.LINK + "areas?area=102", Screens.nextLink());
    }

    @Test
    public void tappingACandidateOfTheAreaResultOpensTheArea() {
        ElectionHomeActivity home = Screens.start(ElectionHomeActivity.class, null);
        Host.runUntilShown(home.getWindow().getDecorView(), "सीता थापा");
        View candidates = home.findViewById(R.id.area_candidates);
        // A down and an up at (5, 5), 10 ms apart, make a tap on the candidate list as a whole;
        // the link to area 101 is expected from it.
        candidates.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        candidates.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(Screens.LINK + "areas?area=101", Screens.nextLink());
    }

    @Test
    public void quickLinksLiveInTheScreenAndOpenInItsTask() {
        ElectionHomeActivity home = Screens.start(ElectionHomeActivity.class, null);
        View parties = home.findViewById(R.id.option1);
        // The quick link's context is the activity itself, so its start carries no new-task flag
        // and stays in the screen's task.
        assertSame(home, parties.getContext());
        parties.performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(0, link.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void choosersOfferAndKeepEnglishNamesInEnglish() {
        // English is set for this test and "ne" is set back in finally, so later tests are not
        // left in English.
        LanguageUtility.setCurrentLanaguage(RuntimeEnvironment.getApplication(), "en");
        try {
            ElectionHomeActivity home = Screens.start(ElectionHomeActivity.class, null);
            // Each choice is confirmed at once, so each level's link is checked in turn: state 3,
            // then district 27, then area 102.
            choose(home.findViewById(R.id.state_chooser), "Province 3");
            home.findViewById(R.id.confirm_chooser).performClick();
            assertEquals(Screens.LINK + "districts?state=3", Screens.nextLink());
            choose(home.findViewById(R.id.district_chooser), "Kathmandu");
            home.findViewById(R.id.confirm_chooser).performClick();
            assertEquals(Screens.LINK + "districts?district=27", Screens.nextLink());
            // The title is the English name followed by the area number as the data writes it.
            choose(home.findViewById(R.id.area_chooser), "Kathmandu Area २");
            home.findViewById(R.id.confirm_chooser).performClick();
            assertEquals(Screens.LINK + "areas?area=102", Screens.nextLink());
        } finally {
            LanguageUtility.setCurrentLanaguage(RuntimeEnvironment.getApplication(), "ne");
        }
    }

    // Opens the chooser's menu, once its data is there, and taps the entry with this title.
    private static void choose(View chooser, String title) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The popup shown before tapping, so that a newly opened one can be told apart from it.
        PopupWindow shown = app.getLatestPopupWindow();
        Host.runUntil(() -> {
            // The click is repeated each round, since the chooser opens its menu only once its
            // data is there.
            chooser.performClick();
            return app.getLatestPopupWindow() != shown;
        });
        ListView menu = (ListView) app.getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Entries are MenuItems, and valueOf turns each title into a String. Every entry with
            // a matching title is clicked, not only the first.
            if (title.equals(String.valueOf(((MenuItem) menu.getAdapter().getItem(i)).getTitle()))) {
                menu.performItemClick(null, i, 0);
            }
        }
    }
}
