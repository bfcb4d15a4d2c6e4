/*
 * Tests VideoPlayerActivity against a local server that returns a fixed video-details reply. It
 * checks the now-playing fields once they load. It also checks that a video enters VideoMgr's
 * watched list only when more than a minute passes between opening and destroying the player. open
 * passes the video id as an intent extra and runs the activity through setup.
 */
package com.norvofen.common.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvofen.common.R;
import com.sellavel.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // The folder path mirrors the path of the API's videos endpoint, so the local server
        // answers the request the activity makes.
        File api = new File(data.getRoot(), "youtube/v3");
        api.mkdirs();
        // The reply as the Data API gives it today: no milliseconds, no dislike count.
        Files.write(new File(api, "videos").toPath(), ("{\"items\":[{\"id\":\"vid1\",\"snippet\":{\"publishedAt\":\"2019-05-01T10:15:00Z\","
                + "\"title\":\"Morning bulletin\",\"description\":\"\",\"thumbnails\":{\"high\":{\"url\":\"http://img.example/vid1.jpg\"}},"
                + "\"channelTitle\":\"Ujyaalo\"},\"statistics\":{\"viewCount\":\"1200\",\"likeCount\":\"45\"}}]}").getBytes(StandardCharsets.UTF_8));
        server = Host.serve(data.getRoot());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private ActivityController<VideoPlayerActivity> open(String videoId) {
        return Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(app, VideoPlayerActivity.class).putExtra("videoId", videoId)).setup();
    }

    private static String text(VideoPlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheVideoDetailsFetchedFromTheServer() {
        VideoPlayerActivity player = open("vid1").get();

        // The now-playing area becomes visible once the reply has been applied, so the test waits
        // for that before reading the fields.
        assertTrue(Host.runUntil(() -> player.findViewById(R.id.nowPlayingArea).getVisibility() == View.VISIBLE));
        assertEquals("Morning bulletin", text(player, R.id.nowPlayingVideoName));
        assertEquals("Ujyaalo", text(player, R.id.nowPlayingVideoUploader));
        // The ISO publish time is shown as a month-day-year date, and the empty description is
        // replaced by the fallback text.
        assertEquals("May 01, 2019", text(player, R.id.nowPlayingVideoUploadedDate));
        assertEquals(View.VISIBLE, player.findViewById(R.id.nowPlayingVideoUploadedDate).getVisibility());
        assertEquals("No Description Available", text(player, R.id.descriptionText));
        // The view and like counts are shown exactly as the strings in the reply, even though the
        // reply has no dislike count.
        assertEquals("1200", text(player, R.id.viewsCount));
        assertEquals("45", text(player, R.id.likesCount));
        assertEquals(View.GONE, player.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void videoCountsAsWatchedOnlyAfterAMinuteOfPlay() {
        ActivityController<VideoPlayerActivity> shortPlay = open("vid1");
        // The shadow clock moves device time forward; 30 seconds before destroy leaves the id out,
        // while 61 seconds puts it in, so the limit lies between those two values.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        shortPlay.pause().stop().destroy();
        assertFalse(VideoPlayerActivity.VideoMgr.getWatchedVideos(app).contains("vid1"));

        ActivityController<VideoPlayerActivity> longPlay = open("vid1");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        longPlay.pause().stop().destroy();
        assertTrue(VideoPlayerActivity.VideoMgr.getWatchedVideos(app).contains("vid1"));
    }
}
