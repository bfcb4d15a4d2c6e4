/*
 * Robolectric tests of the seat detail screen and the election info screen. With no extras the
 * seat screen shows the House of Representatives and tags party links with seat=HOR. A "seat"
 * extra of "SA" switches it to the state assembly page. The info test reads the vote counts and
 * the URL shared from the options menu.
 */
package com.sellavel.election.nepalelection2074.seat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sellavel.R;
import com.sellavel.election.nepalelection2074.Screens;
import com.sellavel.election.nepalelection2074.info.ElectionInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ElectionSeatAndInfoTest {
    @Rule
    public Screens.Sample sample = new Screens.Sample();

    @Test
    public void seatsOfTheHouseLinkTheirPartiesWithTheSeat() {
        // Started without extras, so the screen falls back to its default seat page.
        ElectionSeatDetailActivity seats = Screens.start(ElectionSeatDetailActivity.class, null);
        List<String> texts = Screens.texts(seats, "नेपाली कांग्रेस");
        assertTrue(texts.toString(), texts.contains("नेपाली कांग्रेस"));
        ((View) Screens.withText(seats, "नेपाली कांग्रेस").getParent().getParent()).performClick();
        // The party link also carries the seat the screen was showing.
        assertEquals(Screens.LINK + "parties?party=2&seat=HOR", Screens.nextLink());
    }

    @Test
    public void theSeatExtraOpensTheStateAssemblyPage() {
        Bundle extras = new Bundle();
        // "SA" selects the state assembly page instead of the default one.
        extras.putString("seat", "SA");
        ElectionSeatDetailActivity seats = Screens.start(ElectionSeatDetailActivity.class, extras);
        Screens.texts(seats, "नेकपा एमाले");
        ((View) Screens.withText(seats, "नेकपा एमाले").getParent().getParent()).performClick();
        assertEquals(Screens.LINK + "parties?party=1&seat=SA", Screens.nextLink());
    }

    @Test
    public void infoListsTheCountsAndSharesTheInfoPage() {
        ElectionInfoActivity info = Screens.start(ElectionInfoActivity.class, null);
        // The count must appear in the exact form written here, with its Devanagari digits and
        // grouping commas.
        List<String> texts = Screens.texts(info, "कुल मतदाता", "१,५४,२७,९३८");
        assertTrue(texts.toString(), texts.contains("कुल मतदाता"));
        assertTrue(texts.contains("१,५४,२७,९३८"));

        // The handler is called directly with a RoboMenuItem holding the item id, so no inflated
        // menu is needed.
        info.onOptionsItemSelected(new RoboMenuItem(R.id.menu_election_share));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The info share text must be the page URL alone, unlike the candidate share, which only
        // checks the ending.
        assertEquals("https://vote.portal-one.example/election-info", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
