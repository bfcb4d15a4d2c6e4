/*
 * Robolectric test of the search screen, which finds districts and parties by their Latin or
 * Devanagari names and opens the matching page through Screens.nextLink. The home and party list
 * screens are started first and the test waits until both have written their data into the
 * KeyValueAdaptor store. Only then is search opened, because its results come from that stored
 * data. Each query is then typed into the search field and checked in turn.
 */
package com.sellavel.election.nepalelection2074.search;

import android.view.View;
import android.widget.EditText;

import com.norvofen.common.sync.KeyValueAdaptor;
import com.sellavel.Host;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.Screens;
import com.sellavel.election.nepalelection2074.home.ElectionHomeActivity;
import com.sellavel.election.nepalelection2074.party.ElectionPartyListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ElectionSearchActivityTest {
    @Rule
    public Screens.Sample sample = new Screens.Sample();

    @Test
    public void findsStoredPlacesAndPartiesByEitherNameAndOpensThem() {
        Screens.start(ElectionHomeActivity.class, null);
        Screens.start(ElectionPartyListActivity.class, null);
        // The search reads the places and parties that these two screens have stored.
        KeyValueAdaptor stored = new KeyValueAdaptor(RuntimeEnvironment.getApplication());
        // Opening search before both keys hold a value would leave it with nothing to match.
        Host.runUntil(() -> stored.getValue(ElectionDetails.getKey("districts")) != null
                && stored.getValue(ElectionDetails.getKey("parties", "result")) != null);
        ElectionSearchActivity search = Screens.start(ElectionSearchActivity.class, null);
        EditText input = search.findViewById(R.id.search_input);

        // A Latin query matches the district stored under its Devanagari name.
        input.setText("lalitpur");
        List<String> texts = Screens.texts(search, "ललितपुर");
        assertTrue(texts.toString(), texts.contains("ललितपुर"));
        // Only matching places are listed; another district must be filtered out.
        assertFalse(texts.contains("काठमाडौं"));
        ((View) Screens.withText(search, "ललितपुर").getParent()).performClick();
        // Lalitpur opens as district 28.
        assertEquals(Screens.LINK + "districts?district=28", Screens.nextLink());

        input.setText("कांग्रेस");
        // A settle is needed after the text change so the filtered results are rebuilt before the
        // row is looked up.
        Host.settle();
        ((View) Screens.withText(search, "नेपाली कांग्रेस").getParent()).performClick();
        assertEquals(Screens.LINK + "parties?party=2", Screens.nextLink());

        // An empty query must clear the results rather than list everything.
        input.setText("");
        Host.settle();
        assertFalse(Screens.texts(search).contains("नेपाली कांग्रेस"));
    }
}
