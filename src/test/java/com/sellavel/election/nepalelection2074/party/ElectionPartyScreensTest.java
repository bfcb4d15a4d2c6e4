/*
 * Robolectric tests that drive the party list, party detail and candidate detail screens against
 * the sample data the Screens.Sample rule provides, and check the links each screen emits through
 * Screens.nextLink. The party detail test first opens the list screen, because the detail's
 * spinner is filled from what the list stored. Tests read screen texts with Screens.texts and find
 * views with Screens.withText. The last test hands the recreate-and-refresh check to
 * Screens.shownPageSyncsAfterRecreate.
 */
package com.sellavel.election.nepalelection2074.party;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.sellavel.Host;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.Screens;
import com.sellavel.election.nepalelection2074.candidate.ElectionCandidateDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ElectionPartyScreensTest {
    @Rule
    public Screens.Sample sample = new Screens.Sample();

    @Test
    public void partiesListTheirSeatsAndOpenTheirDetail() {
        ElectionPartyListActivity parties = Screens.start(ElectionPartyListActivity.class, null);
        List<String> texts = Screens.texts(parties, "नेपाली कांग्रेस");
        assertTrue(texts.toString(), texts.contains("नेपाली कांग्रेस"));
        ((View) Screens.withText(parties, "नेपाली कांग्रेस").getParent().getParent()).performClick();
        // The list row for this party carries id 2, with no seat parameter.
        assertEquals(Screens.LINK + "parties?party=2", Screens.nextLink());
    }

    @Test
    public void partyDetailShowsItsCandidatesAndItsSpinnerFromTheListsData() {
        // The detail's spinner lists the parties the list has stored.
        Screens.texts(Screens.start(ElectionPartyListActivity.class, null), "नेपाली कांग्रेस");
        Bundle extras = new Bundle();
        // Party id 1 is expected to show "नेकपा एमाले" as its name, together with that party's
        // candidate "राम शर्मा".
        extras.putLong("party", 1);
        ElectionPartyDetailActivity party = Screens.start(ElectionPartyDetailActivity.class, extras);
        List<String> texts = Screens.texts(party, "नेकपा एमाले", "राम शर्मा");
        assertTrue(texts.toString(), texts.contains("नेकपा एमाले"));
        assertTrue(texts.contains("राम शर्मा"));

        ViewGroup spinners = party.findViewById(R.id.election_spinner_container);
        // The spinner is added to its container some time after the screen starts, so the test
        // waits for a child before it counts.
        Host.runUntil(() -> spinners.getChildCount() > 0);
        assertEquals(1, spinners.getChildCount());
        // Building the spinner and setting its first selection must not emit a link; only the
        // user's choice below should.
        assertNull(Screens.nextLink());
        ((Spinner) spinners.getChildAt(0)).setSelection(2);
        Host.settle();
        assertEquals(Screens.LINK + "parties?party=2", Screens.nextLink());
    }

    @Test
    public void candidateDetailShowsTheCandidateAndSharesIt() {
        Bundle extras = new Bundle();
        extras.putLong("candidate", 1001);
        ElectionCandidateDetailActivity candidate = Screens.start(ElectionCandidateDetailActivity.class, extras);
        // The subtitle names the candidate's constituency, and "सीता थापा" is another name the
        // detail page is expected to show.
        List<String> texts = Screens.texts(candidate, "राम शर्मा", "काठमाडौं १ का उम्मेदवार", "सीता थापा");
        assertTrue(texts.toString(), texts.contains("राम शर्मा"));
        assertTrue(texts.contains("काठमाडौं १ का उम्मेदवार"));
        assertTrue(texts.contains("सीता थापा"));

        candidate.findViewById(R.id.candidate_party_result).performClick();
        // Candidate 1001 belongs to party 1, so the party-result button links there.
        assertEquals(Screens.LINK + "parties?party=1", Screens.nextLink());
        candidate.findViewById(R.id.candidate_share).performClick();
        // The share button starts a chooser whose wrapped EXTRA_INTENT carries the shared text.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Only the ending is checked, because the shared text may begin with other words before
        // the candidate's URL.
        assertTrue(shared, shared.endsWith("https://vote.portal-one.example/candidate-detail/1001"));
    }

    @Test
    public void afterARecreateTheShownSeatPageIsTheOneRefreshed() {
        Bundle extras = new Bundle();
        extras.putLong("party", 1L);
        // The key is built from the same parts as the party's state-assembly result page, which
        // the pager is expected to show and refresh after the recreate.
        assertTrue(Screens.shownPageSyncsAfterRecreate(ElectionPartyDetailActivity.class, extras, R.id.party_detail_pager,
                ElectionDetails.getKey("parties", 1, "SA", "result")));
    }
}
