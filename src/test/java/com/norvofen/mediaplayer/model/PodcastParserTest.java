package com.norvofen.mediaplayer.model;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PodcastParserTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void readsEpisodesAndTheirDurationsAndFailsWithNull() throws Exception {
        File feed = data.newFile("feed.rss");
        Files.write(feed.toPath(), ("<rss xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel><title>Channel</title>"
                + "<item><title>One</title><link>http://host/1.mp3</link><description>Sita</description><itunes:duration>01:02:03</itunes:duration></item>"
                + "<item><title>Two</title><link>http://host/2.mp3</link><duration>12:30</duration></item>"
                + "</channel></rss>").getBytes("UTF-8"));

        List<PodcastChannel.PodCastItem> items = new PodcastParser().parse(feed.toURI().toString());
        assertEquals(2, items.size());
        assertEquals("One", items.get(0).getTitle());
        assertEquals("http://host/1.mp3", items.get(0).getSource());
        assertEquals("Sita", items.get(0).getAuthor());
        assertEquals(3723000, items.get(0).getDuration());
        // Only HH:MM:SS is understood; anything else counts as no duration.
        assertEquals(0, items.get(1).getDuration());

        assertNull(new PodcastParser().parse(new File(data.getRoot(), "missing.rss").toURI().toString()));
    }
}
