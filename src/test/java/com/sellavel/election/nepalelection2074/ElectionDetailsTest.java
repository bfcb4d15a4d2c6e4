/*
 * Checks the intent ElectionDetails.startDeepLinkEvent starts. A relative path or query is joined
 * to the legislative app link and bound to the app package, while a full web address is started as
 * given with no package. The new-task flag is checked against the kind of context that starts each
 * link.
 */
package com.sellavel.election.nepalelection2074;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ElectionDetailsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pathsBecomeAppLinksAndOtherLinksStayAsTheyAre() {
        // A bare Activity is enough as the starting context, because the started intent is read
        // back from its shadow and none of the app's screens run.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ElectionDetails.startDeepLinkEvent(activity, "?breakout=y");
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals("ujyaalo://app/election/legislative/?breakout=y", home.getDataString());
        assertEquals("com.sellavel", home.getPackage());
        // Started from an activity, the app link carries no new-task flag and stays in the
        // caller's task.
        assertEquals(0, home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // With the extra true argument, the web link is expected to carry the new-task flag even
        // though an activity starts it.
        ElectionDetails.startDeepLinkEvent(activity, "https://news.example/election/1", true);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://news.example/election/1", web.getDataString());
        assertNull(web.getPackage());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void linksFromTheAppContextStartInANewTask() {
        // An application context has no task of its own, so Android needs the new-task flag on any
        // activity it starts; the path "parties?..." is joined to the legislative base.
        ElectionDetails.startDeepLinkEvent(app, "parties?party=2&seat=SA");
        Intent party = shadowOf(app).getNextStartedActivity();
        assertEquals("ujyaalo://app/election/legislative/parties?party=2&seat=SA", party.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, party.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
