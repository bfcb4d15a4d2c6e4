/*
 * Robolectric tests for the live radio screen, plus helpers that the schedule and
 * recorded-programme tests also use. serveSchedule writes a schedule built around the current hour
 * and serves it. liveRadio opens the screen, and state reads the playback state through the
 * activity's media controller. One test syncs a stream address, lists the programmes and uses the
 * play button to play and then pause. The other rewrites the schedule so today has no programmes
 * and refreshes from the menu.
 */
package com.sellavel.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvofen.common.nepcal.NepaliDate;
import com.norvofen.common.sync.KeyValueSyncTracker;
import com.norvofen.mediaplayer.MusicServiceHost;
import com.sellavel.Host;
import com.sellavel.R;
import com.sellavel.media.RadioStreamUrl;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MusicServiceHost.Controls.class, MusicServiceHost.Controller.class})
public class LiveRadioTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private HttpServer server;

    @After
    public void tearDown() {
        // The stop is not guarded, so every test must assign server.
        server.stop(0);
    }

    /**
     * Serves a schedule with one programme on air now and two later today, every day.
     */
    static HttpServer serveSchedule(File dataDir) throws Exception {
        // Uses the current hour so that one programme is always on air when the test runs.
        int hour = NepaliDate.getHourAndMinute()[0];
        // Example: at hour 10, "On Air Now" runs from 9:00 to 11:00, and "Later Today" runs from
        // 11:00 to 12:00 and again from 23:58 to 23:59. At hour 0, Math.max keeps the start at
        // 0:00. A days array of seven 1s means the programme airs every day.
        String json = "[{\"program\":\"On Air Now\",\"starttimes\":[\"" + Math.max(0, hour - 1) + ":00\"],\"endtimes\":[\"" + (hour + 1) + ":00\"],\"days\":[1,1,1,1,1,1,1]},"
                + "{\"program\":\"Later Today\",\"starttimes\":[\"" + (hour + 1) + ":00\",\"23:58\"],\"endtimes\":[\"" + (hour + 2) + ":00\",\"23:59\"],\"days\":[1,1,1,1,1,1,1]}]";
        // mkdirs does nothing if kv already exists, so a later call to Host.serve on the same root
        // can share it.
        new File(dataDir, "kv").mkdirs();
        Files.write(new File(dataDir, "kv/radioStation_ujyaalo_programs").toPath(), json.getBytes("UTF-8"));
        return Host.serve(dataDir);
    }

    static Activity liveRadio() {
        return Robolectric.buildActivity(LiveRadioActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveRadioActivity.class)).setup().get();
    }

    // Returns -1 when there is no controller or no playback state yet, so the polling lambdas can
    // run before playback is connected without a null dereference.
    static int state(Activity activity) {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
        PlaybackStateCompat state = controller == null ? null : controller.getPlaybackState();
        return state == null ? -1 : state.getState();
    }

    @Test
    public void showsCurrentAndUpcomingProgrammesAndPlaysAndPausesTheSyncedStream() throws Exception {
        server = serveSchedule(data.getRoot());
        Files.write(new File(data.getRoot(), "kv/" + RadioStreamUrl.KEY).toPath(), "http://stream.example/live".getBytes("UTF-8"));
        String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
        // Registers the stream with the shadow player with a 60000 ms duration and no preparation
        // delay, so the player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The home screen's sync of the stream address.
        KeyValueSyncTracker.getInstance().autoSyncKeys(RuntimeEnvironment.getApplication(), new String[]{RadioStreamUrl.KEY});
        // Waits until the sync has stored the stream address that the player will read.
        assertTrue(Host.runUntil(() -> stream.equals(RadioStreamUrl.getStreamUrl(RuntimeEnvironment.getApplication()))));

        Activity activity = liveRadio();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The result of this wait is not asserted; the exact count check below catches a list that
        // never filled.
        Host.runUntil(() -> list.getAdapter().getItemCount() > 1);
        Host.settle();
        assertTrue(((TextView) activity.findViewById(R.id.currentProgram)).getText().toString().startsWith("On Air Now ("));
        // Header, two more today, then tomorrow's three.
        assertEquals(6, list.getAdapter().getItemCount());
        // Row 0 is the header, and the first programme follows it.
        assertEquals("Upcoming Programs", RadioProgramTest.text(list, 0, R.id.title));
        assertEquals("Later Today", RadioProgramTest.text(list, 1, R.id.title));

        View fab = activity.findViewById(R.id.fab);
        // The same button toggles playback: this first click plays, and the click at 251 pauses.
        fab.performClick();
        Host.runUntil(() -> state(activity) == PlaybackStateCompat.STATE_PLAYING);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playback_controls).getVisibility());
        assertEquals("Ujyaalo Radio Network", ((TextView) activity.findViewById(R.id.playback_title)).getText().toString());

        fab.performClick();
        Host.runUntil(() -> state(activity) == PlaybackStateCompat.STATE_PAUSED);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state(activity));
    }

    @Test
    public void dayWithNoProgrammesShowsTheStationAndStopsRefreshing() throws Exception {
        server = serveSchedule(data.getRoot());
        Activity activity = liveRadio();
        TextView nowPlaying = activity.findViewById(R.id.currentProgram);
        assertTrue(Host.runUntil(() -> nowPlaying.getText().toString().startsWith("On Air Now (")));

        // Today's index, taken from getDayOfWeek, is switched off so the rewritten programme airs
        // on every other day.
        int[] days = {1, 1, 1, 1, 1, 1, 1};
        days[NepaliDate.getToday().getDayOfWeek()] = 0;
        File schedule = new File(data.getRoot(), "kv/radioStation_ujyaalo_programs");
        Files.write(schedule.toPath(), ("[{\"program\":\"Other Days\",\"starttimes\":[\"0:00\"],\"endtimes\":[\"23:59\"],\"days\":"
                + Arrays.toString(days) + "}]").getBytes("UTF-8"));
        // Moves the modification time one second past its current value, so the rewritten schedule
        // carries a different timestamp from the one already loaded.
        schedule.setLastModified(schedule.lastModified() + 1000);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // With nothing on air today, the current-program line shows the station name instead.
        assertTrue(Host.runUntil(() -> "Ujyaalo Radio".equals(nowPlaying.getText().toString())));
        Host.settle();
        // Only one row is left after the refresh.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        // The swipe indicator must be cleared once the refresh finds no programmes.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }
}
