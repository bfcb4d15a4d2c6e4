package com.sellavel.ui;

import android.app.Application;
import android.content.Intent;
import android.app.Activity;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvofen.common.nepcal.NepaliDate;
import com.norvofen.mediaplayer.MusicServiceHost;
import com.sellavel.Host;
import com.sellavel.R;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MusicServiceHost.Controls.class, MusicServiceHost.Controller.class})
public class LiveRadioTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * A schedule with one programme on air now and two later today, on every day of the week.
     */
    static void writeSchedule(File dataDir) throws Exception {
        int[] now = NepaliDate.getHourAndMinute();
        int start = Math.max(0, now[0] - 1);
        String json = "[{\"program\":\"On Air Now\",\"rj\":\"Sita\",\"starttimes\":[\"" + start + ":00\"],\"endtimes\":[\"" + (now[0] + 1) + ":00\"],\"days\":[1,1,1,1,1,1,1]},"
                + "{\"program\":\"Later Today\",\"rj\":\"Ram\",\"starttimes\":[\"" + (now[0] + 1) + ":00\",\"23:58\"],\"endtimes\":[\"" + (now[0] + 2) + ":00\",\"23:59\"],\"days\":[1,1,1,1,1,1,1]}]";
        File kv = new File(dataDir, "kv");
        kv.mkdirs();
        Files.write(new File(kv, "radioStation_ujyaalo_programs").toPath(), json.getBytes("UTF-8"));
    }

    @Test
    public void showsCurrentAndUpcomingProgrammesAndPlaysAndPausesTheStream() throws Exception {
        writeSchedule(data.getRoot());
        server = Host.serve(data.getRoot());
        String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));

        LiveRadioActivity activity = Robolectric.buildActivity(LiveRadioActivity.class,
                new Intent(app, LiveRadioActivity.class)).setup().get();
        TextView current = activity.findViewById(R.id.currentProgram);
        Host.runUntil(() -> current.getText().toString().startsWith("On Air Now"));
        Host.settle();
        assertTrue(current.getText().toString().startsWith("On Air Now ("));
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Upcoming Programs", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Later Today", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

        View fab = activity.findViewById(R.id.fab);
        fab.performClick();
        Host.runUntil(() -> state(activity) == PlaybackStateCompat.STATE_PLAYING);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playback_controls).getVisibility());
        assertEquals("Ujyaalo Radio Network", ((TextView) activity.findViewById(R.id.playback_title)).getText().toString());

        fab.performClick();
        Host.runUntil(() -> state(activity) == PlaybackStateCompat.STATE_PAUSED);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state(activity));
    }

    static int state(Activity activity) {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
        PlaybackStateCompat state = controller == null ? null : controller.getPlaybackState();
        return state == null ? -1 : state.getState();
    }
}
