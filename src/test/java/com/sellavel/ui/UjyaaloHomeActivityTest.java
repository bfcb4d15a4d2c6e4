/*
 * Checks the launcher screen. startHome resolves the app's launch intent, confirms that it points
 * to UjyaaloHomeActivity, builds the activity and empties the queue of started intents. opened()
 * then runs one tap, advances the main looper and returns the single intent that tap started, so
 * each assertion sees only its own tap. The tests follow the tiles, the live radio button and the
 * settings menu, then the drawer's date lines and its items, which are found by their title text.
 */
package com.sellavel.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellavel.Host;
import com.sellavel.R;
import com.sellavel.quiz.ui.QuizActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UjyaaloHomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity startHome() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(UjyaaloHomeActivity.class.getName(), launch.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(UjyaaloHomeActivity.class, launch).setup().get();
        Host.settle();
        // Every intent queued by the launch is drained here, so opened() returns only what a later
        // tap starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the start itself opened
        }
        return home;
    }

    private Intent opened(Runnable tap) {
        tap.run();
        // Robolectric's paused looper runs delayed posts only when its clock moves, so 100 ms are
        // passed for taps that start a screen after a short delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Host.settle();
        // Null when the tap started nothing; every caller dereferences it at once, so a missed
        // start fails with NullPointerException.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launcherHomeTilesRadioButtonAndSettingsOpenTheirScreens() {
        Activity home = startHome();

        assertEquals(UjyaaloNewsActivity.class.getName(), opened(() -> home.findViewById(R.id.tile_1).performClick()).getComponent().getClassName());
        assertEquals(QuizActivity.class.getName(), opened(() -> home.findViewById(R.id.tile_2).performClick()).getComponent().getClassName());
        Intent deshPradesh = opened(() -> home.findViewById(R.id.tile_5).performClick());
        assertEquals("y", deshPradesh.getStringExtra("desh_pradesh"));
        assertEquals("प्रश्न उत्तर", deshPradesh.getStringExtra("active_category"));
        assertEquals(RadioProgramActivity.class.getName(), opened(() -> home.findViewById(R.id.tile_9).performClick()).getComponent().getClassName());
        assertEquals(FollowUSActivity.class.getName(), opened(() -> home.findViewById(R.id.tile_13).performClick()).getComponent().getClassName());

        // Cleared first, so the assertion after the tap shows that opening live radio sets the
        // flag to true.
        LiveRadioFragment.SHOULD_AUTOPLAY = false;
        assertEquals(LiveRadioActivity.class.getName(), opened(() -> home.findViewById(R.id.live_radio).performClick()).getComponent().getClassName());
        assertTrue(LiveRadioFragment.SHOULD_AUTOPLAY);

        assertEquals(AppPreferences.class.getName(), opened(() -> shadowOf(home).clickMenuItem(R.id.action_home_settings)).getComponent().getClassName());
    }

    @Test
    public void drawerGreetsWithTheNepaliDateAndOpensItsItems() {
        Activity home = startHome();

        String subLine = ((TextView) home.findViewById(R.id.profile_email_text)).getText().toString();
        // The sub line must read as a word ending in बार, a comma, a word, Devanagari digits, a
        // comma and four Devanagari digits.
        assertTrue(subLine, subLine.matches("\\S+बार, \\S+ [०-९]+, [०-९]{4}"));
        assertTrue(((TextView) home.findViewById(R.id.profile_name_text)).getText().toString().contains("समय:"));

        assertEquals(SMSActivity.class.getName(), opened(() -> item(home, "SMS/IVR/Toll Free Call").performClick()).getComponent().getClassName());
        Intent saved = opened(() -> item(home, "Downloaded Program").performClick());
        assertEquals(RadioProgramActivity.class.getName(), saved.getComponent().getClassName());
        // The saved choice is read from the static RadioProgramActivity.opts, not from the
        // returned intent.
        assertEquals("saved", RadioProgramActivity.opts);
        Intent election = opened(() -> item(home, "Election 2074").performClick());
        assertEquals("ujyaalo://app/election/legislative/?breakout=y", election.getDataString());
        assertEquals(Intent.ACTION_VIEW, opened(() -> item(home, "Earthquake 2072 (Web Link)").performClick()).getAction());
    }

    /**
     * Finds a drawer row by the exact text of its title view; rows without one are skipped, and no
     * match fails the test with the title named.
     */
    private static View item(Activity activity, String title) {
        ViewGroup items = activity.findViewById(R.id.navdrawer_items_list);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView text = items.getChildAt(i).findViewById(R.id.title);
            if (text != null && title.equals(text.getText().toString())) {
                return items.getChildAt(i);
            }
        }
        throw new AssertionError("No drawer item " + title);
    }
}
