/*
 * Runs the state, district, area and current-count screens against stubs/data through the Sample
 * rule. Each test starts its screen with the extras its link would carry and waits for the
 * expected texts. It then asserts on the full list, so a failure prints every shown text, and
 * checks which app link a tap or spinner choice starts. The last test checks that after a recreate
 * the visible seat page is the one that requests its results.
 */
package com.sellavel.election.nepalelection2074.area;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.sellavel.Host;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ElectionAreaScreensTest {
    /**
     * A new stub server for each test, with the app's server setting pointed at it.
     */
    @Rule
    public Screens.Sample sample = new Screens.Sample();

    /**
     * Every id these tests pass goes in as a long extra.
     */
    private static Bundle extras(String key, long value) {
        Bundle extras = new Bundle();
        extras.putLong(key, value);
        return extras;
    }

    @Test
    public void statesListTheirSeatsAndOpenTheirDistricts() {
        ElectionStateListActivity states = Screens.start(ElectionStateListActivity.class, null);
        List<String> texts = Screens.texts(states, "प्रदेश नं. ३", "प्रदेश नं. ४");
        assertTrue(texts.toString(), texts.contains("प्रदेश नं. ३"));
        ((android.view.View) Screens.withText(states, "प्रदेश नं. ४").getParent()).performClick();
        assertEquals(Screens.LINK + "districts?state=4", Screens.nextLink());
    }

    @Test
    public void districtsOfAStateAndSpinnersFireOnlyForAChoice() {
        ElectionDistrictListActivity districts = Screens.start(ElectionDistrictListActivity.class, extras("state", 3));
        List<String> texts = Screens.texts(districts, "ललितपुर");
        assertTrue(texts.toString(), texts.contains("ललितपुर"));
        // Only state 3's districts are listed; a district from another state must not appear.
        assertFalse(texts.contains("कास्की"));

        ViewGroup spinners = districts.findViewById(R.id.election_spinner_container);
        // Building the two spinners must start no link, which the null checks before any choice is
        // made.
        assertEquals(2, spinners.getChildCount());
        assertNull(Screens.nextLink());
        Spinner districtSpinner = (Spinner) spinners.getChildAt(0);
        // With three entries, choosing position 2 is the test's choice; the expected link names
        // district 28.
        assertEquals(3, districtSpinner.getCount());
        districtSpinner.setSelection(2);
        // The choice reaches the screen through posted work, so the looper must run before the
        // link is read.
        Host.settle();
        assertEquals(Screens.LINK + "districts?district=28", Screens.nextLink());
    }

    @Test
    public void districtDetailShowsItsAreasByHouse() {
        // District 27 with seat "HOR" picks the house whose areas the detail screen lists.
        Bundle extras = extras("district", 27);
        extras.putString("seat", "HOR");
        ElectionDistrictDetailActivity district = Screens.start(ElectionDistrictDetailActivity.class, extras);
        List<String> texts = Screens.texts(district, "काठमाडौं", "काठमाडौंको मतगणना जारी छ", "क्षेत्र नं. १", "राम शर्मा");
        assertTrue(texts.toString(), texts.contains("काठमाडौं"));
        assertTrue(texts.contains("काठमाडौंको मतगणना जारी छ"));
        assertTrue(texts.toString(), texts.contains("क्षेत्र नं. १"));
        assertTrue(texts.contains("राम शर्मा"));
    }

    @Test
    public void areaDetailListsCandidatesAndItsClosedRemarkStaysClosed() {
        ElectionAreaDetailActivity area = Screens.start(ElectionAreaDetailActivity.class, extras("area", 101));
        List<String> texts = Screens.texts(area, "सीता थापा", "काठमाडौं १ को नतिजा घोषित");
        assertTrue(texts.toString(), texts.contains("सीता थापा"));
        assertTrue(texts.contains("काठमाडौं १ को नतिजा घोषित"));
        // Closing the remark is expected to last: a new start of the same area no longer shows it.
        area.findViewById(R.id.closeBtn).performClick();

        area = Screens.start(ElectionAreaDetailActivity.class, extras("area", 101));
        // Waiting for a candidate name first means the screen has loaded, so the remark's absence
        // is not just that of an empty screen.
        assertFalse(Screens.texts(area, "सीता थापा").contains("काठमाडौं १ को नतिजा घोषित"));
    }

    @Test
    public void currentCountingStartsWithoutExtras() {
        ElectionCurrentCountActivity current = Screens.start(ElectionCurrentCountActivity.class, null);
        List<String> texts = Screens.texts(current, "काठमाडौं क्षेत्र नं. २", "हरि कार्की");
        // The header may come in either language, depending on the app's current language setting,
        // so either text passes.
        assertTrue(texts.toString(), texts.contains("मतगणना भइरहेको क्षेत्र") || texts.contains("Currently counting"));
        assertTrue(texts.toString(), texts.contains("काठमाडौं क्षेत्र नं. २"));
        assertTrue(texts.contains("हरि कार्की"));
    }

    @Test
    public void afterARecreateTheShownSeatPageIsTheOneRefreshed() {
        Bundle extras = new Bundle();
        extras.putLong("district", 27L);
        // The key names district 27's "SA" results, the data that the pager's second page asks
        // for.
        assertTrue(Screens.shownPageSyncsAfterRecreate(ElectionDistrictDetailActivity.class, extras, R.id.district_detail_pager,
                ElectionDetails.getKey("districts", 27, "SA", "result")));
    }
}
