/*
 * Robolectric tests for recorded programmes. openFirstChannel serves a channel list under the
 * Ujyaalo_Podcasts key, checks and taps the first channel, and opens its detail screen from the
 * intent that tap starts. The tests then check episode rows read from an RSS feed, playback of an
 * episode, a detail screen opened directly by media id, and a feed that fails to load. loadedList
 * and text are shared helpers; LiveRadioTest also uses text.
 */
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
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void tearDown() {
        // The stop is not guarded, so every test must start a server.
        server.stop(0);
    }

    // Waits until the adapter has at least one row and then settles, so the rows are laid out
    // before text() reads them; the wait's result is not asserted.
    static RecyclerView loadedList(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        Host.runUntil(() -> list.getAdapter().getItemCount() > 0);
        Host.settle();
        return list;
    }

    // Throws a NullPointerException if the row at that position is not laid out, because the view
    // holder is then null.
    static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Opens the recorded programmes, whose channels the server holds, and taps the first channel.
     */
    private Activity openFirstChannel(String channels) throws Exception {
        // Wraps the channel array as {"items": [...]} under the Ujyaalo_Podcasts key; newFolder
        // means this runs once per test.
        File kv = data.newFolder("kv");
        Files.write(new File(kv, "Ujyaalo_Podcasts").toPath(), ("{\"items\":" + channels + "}").getBytes("UTF-8"));
        server = Host.serve(data.getRoot());
        RadioProgramActivity.opts = null;
        Activity programs = Robolectric.buildActivity(RadioProgramActivity.class, new Intent(app, RadioProgramActivity.class)).setup().get();
        RecyclerView list = loadedList(programs);
        // The expected row count is the number of "title" occurrences. Example: two channel
        // objects split into three pieces, and 3 - 1 = 2 rows.
        assertEquals(channels.split("title").length - 1, list.getAdapter().getItemCount());
        assertEquals("Samachar", text(list, 0, R.id.title));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        // The media id is "_podcast_channel_$" followed by the channel title.
        assertEquals("_podcast_channel_$Samachar", started.getStringExtra("mediaId"));
        return Robolectric.buildActivity(RadioProgramDetailActivity.class, started).setup().get();
    }

    @Test
    public void showsChannelsThenEpisodesFromTheFeedAndPlaysOne() throws Exception {
        new File(data.getRoot(), "podcast").mkdirs();
        // The feed is stored at podcast/samachar.rss, the same path as the first channel's URL.
        // Episode 2 has a description and a duration; Episode 1 has neither.
        Files.write(new File(data.getRoot(), "podcast/samachar.rss").toPath(), ("<rss xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel>"
                + "<item><title>Episode 2</title><link>https://podcast-host.example/audio/ep2.mp3</link><description>Sita</description><itunes:duration>00:25:30</itunes:duration></item>"
                + "<item><title>Episode 1</title><link>https://podcast-host.example/audio/ep1.mp3</link></item></channel></rss>").getBytes("UTF-8"));
        Activity detail = openFirstChannel("[{\"title\":\"Samachar\",\"url\":\"https://podcast-host.example/podcast/samachar.rss\"},{\"title\":\"Jeevan\",\"url\":\"x\"}]");
        // 1530000 ms is 1530 seconds, or 25 minutes 30 seconds, which matches the feed's 00:25:30,
        // and the file is served from the local server's /audio/ep2.mp3.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:" + server.getAddress().getPort() + "/audio/ep2.mp3"),
                new ShadowMediaPlayer.MediaInfo(1530000, 0));

        RecyclerView episodes = loadedList(detail);
        assertEquals(2, episodes.getAdapter().getItemCount());
        assertEquals("Episode 2", text(episodes, 0, R.id.title));
        assertEquals("Sita", text(episodes, 0, R.id.subTitle));
        // The zero hour is dropped, so 00:25:30 shows as 25:30.
        assertEquals("25:30", text(episodes, 0, R.id.duration));
        // No duration, no download.
        assertEquals(View.VISIBLE, episodes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.menuImage).getVisibility());
        assertEquals(View.GONE, episodes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.menuImage).getVisibility());

        episodes.findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.runUntil(() -> LiveRadioTest.state(detail) == PlaybackStateCompat.STATE_PLAYING);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, LiveRadioTest.state(detail));
        assertEquals("Episode 2", ((TextView) detail.findViewById(R.id.playback_title)).getText().toString());
    }

    @Test
    public void aChannelOpenedBeforeTheChannelListShowsItsEpisodes() throws Exception {
        // As when the channel screen comes back after a restart, before the channel list is read.
        server = Host.serve(new File("stubs/data"));
        // Opened straight from a media id, with no channel list read first.
        Activity detail = Robolectric.buildActivity(RadioProgramDetailActivity.class, new Intent(app, RadioProgramDetailActivity.class)
                .putExtra("mediaId", "_podcast_channel_$Ujyaalo Samachar")).setup().get();
        RecyclerView episodes = loadedList(detail);
        // The first episode title comes from the feed that the stubs/data folder holds for this
        // channel.
        assertEquals("Ujyaalo Samachar - Episode 2", text(episodes, 0, R.id.title));
    }

    @Test
    public void aFeedThatFailsToLoadShowsTheErrorAndTheEmptyView() throws Exception {
        // No file is written for gone.rss, so loading the feed fails.
        Activity detail = openFirstChannel("[{\"title\":\"Samachar\",\"url\":\"https://podcast-host.example/podcast/gone.rss\"}]");
        View empty = detail.findViewById(R.id.emptyStateView);
        // The empty view must appear before the retry button and the snackbar can be checked.
        Host.runUntil(() -> empty.getVisibility() == View.VISIBLE);
        Host.settle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.emptyStateButton).getVisibility());
        TextView snackbar = detail.findViewById(com.google.android.material.R.id.snackbar_text);
        // The snackbar shows the app's request-error text, which ends in 1.
        assertEquals("अनुरोधमा त्रुटि 1", snackbar.getText().toString());
    }
}
