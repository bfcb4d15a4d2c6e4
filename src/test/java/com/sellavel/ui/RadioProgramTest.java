package com.sellavel.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MusicServiceHost.Controls.class, MusicServiceHost.Controller.class})
public class RadioProgramTest {
    static final String FEED = "<rss xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel><title>Samachar</title>"
            + "<item><title>Episode 2</title><link>https://podcast-host.example/audio/ep2.mp3</link><description>Sita</description><itunes:duration>00:25:30</itunes:duration></item>"
            + "<item><title>Episode 1</title><link>https://podcast-host.example/audio/ep1.mp3</link><description>Ram</description><itunes:duration>01:02:03</itunes:duration></item>"
            + "</channel></rss>";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
    }

    static RecyclerView loadedList(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        Host.runUntil(() -> list.getAdapter().getItemCount() > 0);
        Host.settle();
        return list;
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void showsChannelsThenEpisodesFromTheFeedAndPlaysOne() throws Exception {
        File kv = data.newFolder("kv");
        Files.write(new File(kv, "Ujyaalo_Podcasts").toPath(), ("{\"items\":[{\"title\":\"Samachar\",\"subTitle\":\"Daily news\","
                + "\"url\":\"https://podcast-host.example/podcast/samachar.rss\"},{\"title\":\"Jeevan\",\"url\":\"https://podcast-host.example/podcast/j.rss\"}]}").getBytes("UTF-8"));
        new File(data.getRoot(), "podcast").mkdirs();
        Files.write(new File(data.getRoot(), "podcast/samachar.rss").toPath(), FEED.getBytes("UTF-8"));
        server = Host.serve(data.getRoot());
        String episode = "http://127.0.0.1:" + server.getAddress().getPort() + "/audio/ep2.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode), new ShadowMediaPlayer.MediaInfo(1530000, 0));

        RadioProgramActivity.opts = null;
        Activity programs = Robolectric.buildActivity(RadioProgramActivity.class, new Intent(app, RadioProgramActivity.class)).setup().get();
        RecyclerView channels = loadedList(programs);
        assertEquals(2, channels.getAdapter().getItemCount());
        assertEquals("Samachar", text(channels, 0, R.id.title));
        assertEquals("Daily news", text(channels, 0, R.id.subTitle));

        channels.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RadioProgramDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("_podcast_channel_$Samachar", started.getStringExtra("mediaId"));

        Activity detail = Robolectric.buildActivity(RadioProgramDetailActivity.class, started).setup().get();
        RecyclerView episodes = loadedList(detail);
        assertEquals(2, episodes.getAdapter().getItemCount());
        assertEquals("Episode 2", text(episodes, 0, R.id.title));
        assertEquals("Sita", text(episodes, 0, R.id.subTitle));
        assertEquals("25:30", text(episodes, 0, R.id.duration));
        assertEquals("1:02:03", text(episodes, 1, R.id.duration));

        episodes.findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.runUntil(() -> LiveRadioTest.state(detail) == PlaybackStateCompat.STATE_PLAYING);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, LiveRadioTest.state(detail));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.playback_controls).getVisibility());
        assertEquals("Episode 2", ((TextView) detail.findViewById(R.id.playback_title)).getText().toString());
    }

    @Test
    public void aFeedThatFailsToLoadShowsTheErrorAndTheEmptyView() throws Exception {
        File kv = data.newFolder("kv");
        Files.write(new File(kv, "Ujyaalo_Podcasts").toPath(),
                "{\"items\":[{\"title\":\"Gone\",\"url\":\"https://podcast-host.example/podcast/gone.rss\"}]}".getBytes("UTF-8"));
        server = Host.serve(data.getRoot());

        RadioProgramActivity.opts = null;
        Activity programs = Robolectric.buildActivity(RadioProgramActivity.class, new Intent(app, RadioProgramActivity.class)).setup().get();
        loadedList(programs).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity detail = Robolectric.buildActivity(RadioProgramDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View empty = detail.findViewById(R.id.emptyStateView);
        Host.runUntil(() -> empty.getVisibility() == View.VISIBLE);
        Host.settle();

        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.emptyStateButton).getVisibility());
        TextView snackbar = detail.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("अनुरोधमा त्रुटि 1", snackbar.getText().toString());
    }
}
