/*
 * Robolectric tests of DownloadService, run against a local HTTP server. One test serves a real
 * file and checks the notification, the saved bytes and the DownloadMediaDAO record. The other
 * holds the response open, cancels from the notification's action, then checks that nothing was
 * kept. Notifications are read from the shadowed NotificationManager, and completion arrives as a
 * DownloadStatusUpdate awaited through Host.Events.
 */
package com.sellavel.media;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;

import com.sellavel.Host;
import com.sellavel.ShadowJobSchedulerRunningWork;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * The file written under audio/ep2.mp3 in the first test mirrors this URL's path, so the local
     * server can answer it.
     */
    private static final String URL = "https://podcast-host.example/audio/ep2.mp3";
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects the events the service posts, so a test can wait for the final status; it is closed
     * after each test.
     */
    private final Host.Events events = new Host.Events();
    private HttpServer server;

    @After
    public void tearDown() {
        events.close();
        server.stop(0);
    }

    /**
     * The media id is the key that DownloadMediaDAO is queried by, and "__SOURCE__" holds the
     * remote URL that the service fetches. The duration is in milliseconds, so 1530000 is 25.5
     * minutes.
     */
    private static MediaMetadataCompat episode() {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "_podcast_channel_$Samachar$42")
                .putString("__SOURCE__", URL)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 1530000).build();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void downloadsTheEpisodeWithANotificationAndRecordsIt() throws Exception {
        byte[] audio = {1, 2, 3, 4, 5};
        new File(data.getRoot(), "audio").mkdirs();
        Files.write(new File(data.getRoot(), "audio/ep2.mp3").toPath(), audio);
        server = Host.serve(data.getRoot());

        DownloadService.initDownload(app, "Episode 2", URL, episode());
        // Queued, then downloading: either way it names the episode and can be cancelled.
        Notification queued = notifications().get(0);
        assertEquals("Episode 2", queued.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The first action is the cancel action, which the second test sends.
        assertEquals("Cancel", queued.actions[0].title.toString());

        // Blocks until the service reports its final status, after which the file and record can
        // be checked.
        assertEquals("Completed", events.await(DownloadStatusUpdate.class).getStatus());
        assertEquals("Download complete", text(notifications().get(0)));
        // The episode is stored under the app's files directory as "ujyaalo" plus the URL's last
        // path segment.
        File file = new File(app.getFilesDir(), "ujyaalo/ep2.mp3");
        assertArrayEquals(audio, Files.readAllBytes(file.toPath()));
        assertTrue(DownloadMediaDAO.getInstance().ifDownloadedAlready("_podcast_channel_$Samachar$42"));
        // Once the download is recorded, its "__SOURCE__" points to the local file instead of the
        // remote URL.
        assertEquals(file.getAbsolutePath(), DownloadMediaDAO.getInstance().getAll().getItems().get(0).get("__SOURCE__"));
    }

    @Test
    public void cancelFromTheNotificationStopsTheDownloadAndKeepsNothing() throws Exception {
        // Holds the response open, so the download is still running when cancel is sent.
        CountDownLatch cancelled = new CountDownLatch(1);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of 0 makes the server send a chunked body of unknown length, so the client
            // keeps waiting for data.
            exchange.sendResponseHeaders(200, 0);
            try {
                cancelled.await();
            } catch (InterruptedException ignored) {
            }
            // 4096 zero bytes are only written after the latch opens, which happens after the
            // cancel.
            exchange.getResponseBody().write(new byte[4096]);
            exchange.close();
        });
        server.start();
        // Sends the app's requests to this server in place of the hosts in the URLs.
        Host.pointServersAt("http://127.0.0.1:" + server.getAddress().getPort());

        DownloadService.initDownload(app, "Episode 2", URL, episode());
        try {
            // The cancel is only sent once the notification shows the download is in progress.
            Host.runUntil(() -> "Downloading....".equals(text(notifications().get(0))));
            notifications().get(0).actions[0].actionIntent.send();
            Host.settle();
        } finally {
            // Released in finally so the handler thread never stays blocked, even when a step
            // above fails.
            cancelled.countDown();
        }
        // Waits for the scheduled download work to end, so the checks below see its final state.
        ShadowJobSchedulerRunningWork.awaitWork();
        Host.settle();
        assertTrue(notifications().isEmpty());
        assertFalse(DownloadMediaDAO.getInstance().ifDownloadedAlready("_podcast_channel_$Samachar$42"));
        // No metadata file may be left behind once the download is cancelled.
        assertFalse(new File(app.getFilesDir(), "ujyaalo/meta.json").exists());
    }
}
